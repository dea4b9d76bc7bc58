package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad service's request (an ad service is not rebuilt here): it carries
 * nothing and is built only so that AdView.loadAd can be called.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
