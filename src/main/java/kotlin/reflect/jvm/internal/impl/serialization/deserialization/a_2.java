package kotlin.reflect.jvm.internal.impl.serialization.deserialization;

import app.ipc.Mode;
import app.ipc.Status;

/**
 * Look-ups for enums passed as {@code ordinal + 1}: a Mode's name and value, a Status's name. Java,
 * because Kotlin sources may not declare the package that the callers import.
 */
public final class a_2 {
    private a_2() {
    }

    /** Name of a Mode. */
    public static String l(int mode) {
        return Mode.Companion.of(mode).name();
    }

    /** Value (frame byte) of a Mode. */
    public static int b(int mode) {
        return Mode.Companion.of(mode).getValue();
    }

    /** Name of a service Status. */
    public static String m(int status) {
        return Status.Companion.of(status).name();
    }
}
