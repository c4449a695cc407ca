package diagnostics;

import android.content.Context;
import android.util.Log;
import agent.AgentUtils;

/**
 * STAND-IN for the vendor diagnostics SDK's state (the SDK and its agent are not available):
 * no configuration is applied (type 1), messages go to the log.
 */
public class DiagnosticsManager {
    public static int configurationType = 1;
    public static DiagnosticsConfiguration configuration;
    public static boolean uncaughtExceptionLoggingEnabled;
    public static Thread.UncaughtExceptionHandler previousHandler;

    public static void prepare(Context context, String serviceId) {
    }

    public static void applyConfiguration() {
    }

    public static void info(String message) {
        Log.i(AgentUtils.TAG, message);
    }

    public static void warn(String message) {
        Log.w(AgentUtils.TAG, message);
    }

    public static void error(String message) {
        Log.e(AgentUtils.TAG, message);
    }
}
