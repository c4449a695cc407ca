package analytics;

/** STAND-IN for the vendor analytics SDK's stored log row (the SDK is not available). */
public class LogEntry {
    public String id;
    public String data;
    public long timestamp;
    public int type;
}
