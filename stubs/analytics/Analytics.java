package analytics;

import android.app.Application;

/**
 * STAND-IN for the vendor analytics SDK's entry class (the SDK is not available): keeps the
 * tracker with its configuration. Events the app sends go to the log (app.analytics.AnalyticsSender).
 * Java, like the SDK: the app reads its static field as a platform type, null until it is set.
 */
public class Analytics {
    public static Analytics instance;
    public Tracker tracker;

    public Analytics(Application application, AnalyticsConfiguration configuration) {
        tracker = new Tracker(configuration);
    }

    public static class Tracker {
        public Object configuration;

        Tracker(Object configuration) {
            this.configuration = configuration;
        }
    }
}
