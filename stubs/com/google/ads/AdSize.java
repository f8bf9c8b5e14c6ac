// Stand-in for com.google.ads.AdSize of the old Google AdMob SDK (not to be had).
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
