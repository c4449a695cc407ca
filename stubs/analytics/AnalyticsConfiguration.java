package analytics;

/** STAND-IN for the vendor analytics SDK's configuration (the SDK is not available). */
public class AnalyticsConfiguration {
    public int mode;
    public String trackingId;
    public boolean enabled;
    public String version;
}
