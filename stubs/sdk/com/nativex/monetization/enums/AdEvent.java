// Stand-in for the NativeX SDK (not served): called members only.
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_AD, DISMISSED, ERROR
}
