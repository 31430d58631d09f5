package app.core.analytics;

/**
 * The categories of the analytics events. Senders use the lowercased name as the event category.
 */
public enum AnalyticsCategory {
    ACCOUNT,
    ACTIVATION,
    APP_LAUNCH,
    CONNECTION,
    PROFILE,
    THEMIS,
    TRAVEL_PREFERENCE,
    UI_ACTION,
    USAGE_LIMIT,
    WEARABLE
}
