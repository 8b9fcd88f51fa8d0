/*
 * loadAd ignores its request and loads nothing, unlike the real banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner (see README): an empty area in the layout.
 */
public class AdView extends View {

    public AdView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public void loadAd( AdRequest request ) {}
}
