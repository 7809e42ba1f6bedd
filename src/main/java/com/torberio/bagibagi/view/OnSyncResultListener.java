/*
 * Receives SyncFailedDialog's answer: 1 for OK, 0 for cancel or back.
 */
package com.torberio.bagibagi.view;

public interface OnSyncResultListener {
    void onSyncResult(int choice);
}
