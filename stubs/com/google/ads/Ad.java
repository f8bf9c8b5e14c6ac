// Stand-in for com.google.ads.Ad of the old Google AdMob SDK (not to be had): only what the app uses.
package com.google.ads;

public interface Ad {
}
