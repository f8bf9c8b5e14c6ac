// Stand-in for com.google.ads.AdRequest of the old Google AdMob SDK (not to be had).
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
