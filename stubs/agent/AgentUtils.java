package agent;

import android.content.Context;

/** STAND-IN for the vendor diagnostics SDK's agent helpers (the SDK is not available). */
public class AgentUtils {
    public static final String TAG = "DIAGMON_SDK";

    public static int getAgentMode(Context context) {
        return 0;
    }
}
