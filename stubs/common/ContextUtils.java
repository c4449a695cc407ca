package common;

import android.content.Context;

/** STAND-IN for the vendor SDKs' context helpers (the SDKs are not available): nothing is supported. */
public class ContextUtils {
    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getIdentifier(Context context) {
        return "";
    }
}
