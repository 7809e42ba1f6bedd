// Stand-in for the Supersonic SDK (not served): called members only.
package com.supersonic.mediationsdk.logger;

public class SupersonicLogger {
    /** Where a log line comes from. */
    public enum SupersonicTag {
        API, NATIVE
    }
}
