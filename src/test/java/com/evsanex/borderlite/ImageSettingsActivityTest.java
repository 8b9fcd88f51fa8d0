package com.evsanex.borderlite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class ImageSettingsActivityTest {

    @Test
    public void setBackgroundImageImportsItToCoverTheScreenAndSlidersWrite() {
        Application app = RuntimeEnvironment.getApplication();
        // Presets the defaults, which give the unlocked-visibility slider its 40.
        Robolectric.buildActivity( MainActivity.class ).setup();
        SharedPreferences prefs = app.getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );
        ImageSettingsActivity activity = Robolectric.buildActivity( ImageSettingsActivity.class ).setup().get();

        SeekBar visibilityUnlocked = activity.findViewById( R.id.seekBarVisibilityUnlocked );
        assertEquals( 40, visibilityUnlocked.getProgress() );
        // A programmatic setProgress is enough: the assertions show the activity writes on any
        // change, not only on user drags.
        visibilityUnlocked.setProgress( 70 );
        ( (SeekBar) activity.findViewById( R.id.seekBarDesaturationLocked ) ).setProgress( 30 );
        assertEquals( 70, prefs.getInt( Constants.PREF_IMAGE_VISIBILITY_UNLOCKED, 0 ) );
        assertEquals( 30, prefs.getInt( Constants.PREF_IMAGE_DESATURATION_LOCKED, 0 ) );

        activity.findViewById( R.id.setBgImage ).performClick();
        // The started intent is a chooser that wraps the pick intent in EXTRA_INTENT, so the type
        // is read from that extra.
        Intent chooser = shadowOf( activity ).getNextStartedActivityForResult().intent;
        assertEquals( "image/*", chooser.<Intent>getParcelableExtra( Intent.EXTRA_INTENT ).getType() );
        Intent picked = new Intent().setData( MainSettingsActivityTest.pickable( app, "wide.png",
                MainSettingsActivityTest.png( 100, 50, Color.GREEN ) ) );
        // receiveResult finds the request for this chooser and passes its code, with RESULT_OK and
        // the Uri, to onActivityResult.
        shadowOf( activity ).receiveResult( chooser, Activity.RESULT_OK, picked );

        // A successful import also turns the image on.
        assertTrue( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, false ) );
        Bitmap stored = new ImageProvider().getImage( app );
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // Scaled to cover the screen, keeping its 2:1 aspect ratio.
        assertTrue( stored.getWidth() >= screen.widthPixels && stored.getHeight() >= screen.heightPixels );
        assertTrue( stored.getWidth() == screen.widthPixels || stored.getHeight() == screen.heightPixels );
        assertEquals( 2.0, stored.getWidth() / (double) stored.getHeight(), 0.01 );
        // The source is a single colour, so even after filtered scaling the centre stays exactly
        // green.
        assertEquals( Color.GREEN, stored.getPixel( stored.getWidth() / 2, stored.getHeight() / 2 ) );
    }
}
