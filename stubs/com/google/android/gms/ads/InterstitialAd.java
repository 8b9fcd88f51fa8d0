/*
 * Loading succeeds at once via onAdLoaded; show on a loaded ad fires onAdOpened, then onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's full-screen ad (see README). It shows nothing: a load marks an ad
 * as loaded, and showing a loaded ad tells the listener it was opened and closed.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd( Context context ) {}

    public void setAdUnitId( String adUnitId ) {}

    public void setAdListener( AdListener listener ) {
        this.listener = listener;
    }

    public void loadAd( AdRequest request ) {
        loaded = true;
        if ( listener != null ) {
            listener.onAdLoaded();
        }
    }

    public void show() {
        if ( !loaded ) {
            return;
        }
        loaded = false;
        if ( listener != null ) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
