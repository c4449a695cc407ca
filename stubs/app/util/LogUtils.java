package app.util;

import android.util.Log;
import java.util.Map;
import org.json.JSONObject;

/** STAND-IN for the vendor analytics SDK's log helpers (the SDK is not available). */
public class LogUtils {
    public static void reportError(String message) {
        Log.e("SamsungAnalytics", message);
    }

    public static String buildJsonString(Map<String, String> data, int depth) {
        return new JSONObject(data).toString();
    }
}
