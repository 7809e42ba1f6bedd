/*
 * Empty base class with only a no-argument constructor and no state.
 */
package com.torberio.bagibagi.manager.analytics;

public class AnalyticsBase {
    public AnalyticsBase(){

    }
}
