// Stand-in for the NativeX SDK (not served): called members only.
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean success, boolean allowAds, String failureReason);
}
