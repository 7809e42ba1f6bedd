/*
 * Callback that InterstitialManager fires when its ad opens.
 */
package com.torberio.bagibagi.manager.ads;

public interface InterstitialListener {
    public void onAdShown();
}
