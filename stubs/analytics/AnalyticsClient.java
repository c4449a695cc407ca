package analytics;

/** STAND-IN for the vendor analytics SDK's client (the SDK is not available); never enabled here. */
public class AnalyticsClient {
    public Object context;
    public Object configuration;
    public Object application;

    public static boolean isEnabled(AnalyticsClient client) {
        return false;
    }
}
