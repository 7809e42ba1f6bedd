// Stand-in for the Supersonic SDK (not served): called members only.
package com.supersonic.mediationsdk.logger;

public interface LogListener {
    void onLog(SupersonicLogger.SupersonicTag tag, String message, int level);
}
