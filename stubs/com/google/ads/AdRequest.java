// Stand-in for com.google.ads.AdRequest of the old Google AdMob SDK (not to be had).
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
