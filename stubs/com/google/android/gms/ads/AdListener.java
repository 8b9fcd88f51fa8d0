/*
 * Ad callbacks; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's listener (see README): the callbacks the app overrides, empty by
 * default.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad( int errorCode ) {}
}
