/*
 * Checks NotchSettingsActivity. After MainActivity presets the defaults, its five sliders show the
 * stored notch values, each one writes its own preference when changed, and the close control
 * finishes the activity.
 */
package com.evsanex.borderlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith( RobolectricTestRunner.class )
public class NotchSettingsActivityTest {

    @Test
    public void slidersShowAndWriteTheNotchAndCloseFinishes() {
        // The presets must exist before the activity reads them into its sliders.
        Robolectric.buildActivity( MainActivity.class ).setup();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );
        NotchSettingsActivity activity = Robolectric.buildActivity( NotchSettingsActivity.class ).setup().get();

        // The presets fit the sliders.
        assertEquals( 158, ( (SeekBar) activity.findViewById( R.id.seekBarNotchWidth ) ).getProgress() );
        assertEquals( 82, ( (SeekBar) activity.findViewById( R.id.seekBarNotchFullness ) ).getProgress() );

        // bars and keys are parallel arrays: index i pairs a slider with the preference it must
        // write. The distinct values 11 to 15 expose a slider wired to another slider's key.
        int[] bars = { R.id.seekBarNotchWidth, R.id.seekBarNotchHeight, R.id.seekBarNotchRadiusTop,
                R.id.seekBarNotchRadiusBottom, R.id.seekBarNotchFullness };
        String[] keys = { Constants.PREF_NOTCH_WIDTH, Constants.PREF_NOTCH_HEIGHT, Constants.PREF_NOTCH_RADIUS_TOP,
                Constants.PREF_NOTCH_RADIUS_BOTTOM, Constants.PREF_NOTCH_FULLNESS_BOTTOM };
        for ( int i = 0; i < bars.length; i++ ) {
            ( (SeekBar) activity.findViewById( bars[ i ] ) ).setProgress( 11 + i );
            assertEquals( 11 + i, prefs.getInt( keys[ i ], 0 ) );
        }

        // Clicking close must finish the activity.
        activity.findViewById( R.id.closeNotchSettings ).performClick();
        assertTrue( activity.isFinishing() );
    }
}
