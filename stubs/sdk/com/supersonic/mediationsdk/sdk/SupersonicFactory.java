// Stand-in for the Supersonic SDK (not served): called members only.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
    private static Supersonic instance;

    /** One shared instance, as every caller of the offerwall uses the same SDK state. */
    public static synchronized Supersonic getInstance() {
        if (instance == null) {
            instance = new Supersonic();
        }
        return instance;
    }
}
