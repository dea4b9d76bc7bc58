package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for the ad service's banner view (an ad service is not rebuilt here): a View the
 * layout can hold, which loads, pauses and is destroyed without showing anything.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty in this stub, unlike the real AdView, which requests an ad and shows it.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
