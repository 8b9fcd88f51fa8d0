/*
 * The builder's request carries no targeting or other data.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's request: the ad service can't be had here (see README). It carries
 * nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
