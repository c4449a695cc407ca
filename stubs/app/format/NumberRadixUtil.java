package app.format;

import java.util.HashMap;
import java.util.Map;

/** STAND-IN for the vendor analytics SDK's event-data converter (the SDK is not available): values as strings. */
public class NumberRadixUtil {
    public static Map<String, String> convert(Map<String, ?> data) {
        Map<String, String> result = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, ?> entry : data.entrySet()) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return result;
    }
}
