#!/usr/bin/env bash
# Builds the app and runs all tests. Installs what a new machine lacks (aapt, android-framework-res, unzip, gcc).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || ! command -v gcc >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip gcc >/dev/null
fi
exec mvn -B -ntp test "$@"
