package analytics;

import android.app.Application;
import android.util.Log;
import java.util.Map;

/** STAND-IN for the vendor analytics SDK's log sender (the SDK is not available): writes each log to the log. */
public class LogSender {
    public static int mode;
    private static final LogSender INSTANCE = new LogSender();

    public static LogSender getInstance(Application application, int mode, Configuration configuration) {
        return INSTANCE;
    }

    public int send(Map<String, String> logs) {
        Log.i("SamsungAnalytics", String.valueOf(logs));
        return 0;
    }
}
