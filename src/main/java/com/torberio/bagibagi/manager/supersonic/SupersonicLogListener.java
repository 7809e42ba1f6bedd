/*
 * Sends each Supersonic SDK log message, with its tag and numeric level, to the Android debug log
 * under a single shared tag.
 */
package com.torberio.bagibagi.manager.supersonic;

import android.util.Log;

import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicLogger;

class SupersonicLogListener implements LogListener {
    /**
     * Set once at construction to the manager that registered this listener.
     */
    final SupersonicOfferwallManager owner;

    SupersonicLogListener(SupersonicOfferwallManager supersonicOfferwallManager) {
        owner = supersonicOfferwallManager;
    }

    @Override
    public void onLog(SupersonicLogger.SupersonicTag supersonicTag, String message, int level) {
        Log.d("SuperSonicManager ", "SupersonicTag:" + supersonicTag + " message:" + message + "  i:" + level);
    }

}
