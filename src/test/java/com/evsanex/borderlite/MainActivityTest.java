/*
 * Checks MainActivity as the entry point. Its setup presets the default settings, and its button
 * sends the live-wallpaper picker for BorderlightWallpaperService. Once WallpaperManager names
 * that service, gaining window focus or starting again opens MainSettingsActivity and finishes.
 * activateWallpaper does what applying the wallpaper in the picker would.
 */
package com.evsanex.borderlite;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );

    /**
     * The permission is granted before setWallpaperComponent, which calls for it. Afterwards
     * WallpaperManager reports this service as the live wallpaper.
     */
    private static void activateWallpaper( Application app ) throws Exception {
        shadowOf( app ).grantPermissions( android.Manifest.permission.SET_WALLPAPER_COMPONENT );
        WallpaperManager.getInstance( app ).setWallpaperComponent( new ComponentName( app, BorderlightWallpaperService.class ) );
    }

    @Test
    public void introPresetsDefaultsOpensPickerAndMovesOnOnceActive() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf( activity );
        assertEquals( 20, prefs.getInt( Constants.PREF_BORDER_SIZE, 0 ) );
        assertEquals( 158, prefs.getInt( Constants.PREF_NOTCH_WIDTH, 0 ) );
        // While the wallpaper is inactive, setup starts nothing, so the intro stays on screen.
        assertNull( shadow.getNextStartedActivity() );

        activity.findViewById( R.id.intro_button ).performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals( WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction() );
        ComponentName component = picker.getParcelableExtra( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT );
        assertEquals( BorderlightWallpaperService.class.getName(), component.getClassName() );

        // The picker closed without applying it: the intro stays.
        activity.onWindowFocusChanged( true );
        assertNull( shadow.getNextStartedActivity() );
        assertFalse( activity.isFinishing() );

        activateWallpaper( app );
        // The same focus event, now with the service active, moves on to the settings.
        activity.onWindowFocusChanged( true );
        assertEquals( MainSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName() );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void startedWhileActiveGoesToSettingsAndKeepsStoredSettings() throws Exception {
        Robolectric.buildActivity( MainActivity.class ).setup();
        // A changed value, stored after the first setup preset the defaults, must survive a second
        // start.
        prefs.edit().putInt( Constants.PREF_BORDER_SIZE, 50 ).commit();
        activateWallpaper( app );

        MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
        assertEquals( MainSettingsActivity.class.getName(), shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
        assertTrue( activity.isFinishing() );
        // The second start kept 50, so presetting doesn't overwrite stored settings.
        assertEquals( 50, prefs.getInt( Constants.PREF_BORDER_SIZE, 0 ) );
    }
}
