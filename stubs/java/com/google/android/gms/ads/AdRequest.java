// Stand-in for the ad service's AdRequest (play-services-ads, served by no registry here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
