package holder;

import analytics.Analytics;

/** STAND-IN for the vendor analytics SDK's instance holder (the SDK is not available); Java, like Analytics. */
public class AnalyticsHolder {
    public static Analytics instance;
}
