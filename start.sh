#!/usr/bin/env bash
# Starts the app with Robolectric as its host (src/test/kotlin/example/StartExample.kt).
set -euo pipefail
cd "$(dirname "$0")"
exec ./run-tests.sh -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
