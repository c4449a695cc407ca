package diagnostics;

import android.content.Context;

/** STAND-IN for the vendor diagnostics SDK's crash logger (the SDK is not available): hands on to the previous handler. */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public UncaughtExceptionLogger(Context context, Thread.UncaughtExceptionHandler previous,
            DiagnosticsConfiguration configuration) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
