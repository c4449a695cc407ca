package app.analytics;

import android.util.Log;
import java.util.Map;

/** STAND-IN for the vendor analytics SDK's sender (the SDK is not available): writes each event to the log. */
public class AnalyticsSender {
    private static final AnalyticsSender INSTANCE = new AnalyticsSender();

    public static AnalyticsSender getInstance() {
        return INSTANCE;
    }

    public void sendLog(Map<String, String> log) {
        Log.i("SamsungAnalytics", String.valueOf(log));
    }
}
