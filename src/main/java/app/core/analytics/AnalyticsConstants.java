package app.core.analytics;

/**
 * Constants shared by the analytics classes.
 */
public final class AnalyticsConstants {

    public static final String TAG = "OM.Analytics";

    private AnalyticsConstants() {
    }
}
