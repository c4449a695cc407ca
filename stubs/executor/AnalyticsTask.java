package executor;

/** STAND-IN for the vendor analytics SDK's task interface (the SDK is not available). */
public interface AnalyticsTask {
    void run();

    int onFinish();
}
