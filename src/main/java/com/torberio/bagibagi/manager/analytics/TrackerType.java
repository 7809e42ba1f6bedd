/*
 * Kinds of analytics tracker; GoogleAnalyticsManager asks only for APP_TRACKER.
 */
package com.torberio.bagibagi.manager.analytics;

public enum TrackerType {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
