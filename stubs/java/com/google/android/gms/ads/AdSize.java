// Stand-in for the ad service's AdSize (play-services-ads, served by no registry here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
