/*
 * Checks the engine's output pixel by pixel through WallpaperHost. @Before presets the defaults
 * through MainActivity, and each test changes preferences, builds a host, sleeps on the real clock
 * and pumps frames. It then samples points near the edges, corners and centre as border, black or
 * clear. Preferences are committed before the next frame, and the tests rely on that frame showing
 * the change.
 */
package com.evsanex.borderlite;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine runs on the real clock: the border grows in 300 ms after showing, over 1000 ms.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class BorderlightWallpaperServiceTest {
    /**
     * Portrait size in pixels; the landscape test passes them swapped.
     */
    private static final int WIDTH = 1080, HEIGHT = 2340;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );
    private WallpaperHost host;

    @Before
    public void presetDefaults() {
        // MainActivity's setup writes the default settings, such as border size 20. The expected
        // pixels assume those defaults.
        Robolectric.buildActivity( MainActivity.class ).setup();
    }

    private int pixel( int x, int y ) {
        return host.screen.getPixel( x, y );
    }

    /**
     * A border pixel must be opaque and not near black: a channel sum over 100 rules out black.
     */
    private void assertBorder( int x, int y ) {
        int p = pixel( x, y );
        assertEquals( 255, Color.alpha( p ) );
        assertTrue( Color.red( p ) + Color.green( p ) + Color.blue( p ) > 100 );
    }

    /**
     * Clear means alpha 0, as the bitmap was before any draw. Black is exactly opaque Color.BLACK,
     * so the two checks never overlap.
     */
    private void assertClear( int x, int y ) {
        assertEquals( 0, Color.alpha( pixel( x, y ) ) );
    }

    private void assertBlack( int x, int y ) {
        assertEquals( Color.BLACK, pixel( x, y ) );
    }

    @Test
    public void drawsTheGrowingTurningBorderAndFollowsTheNotchSetting() throws Exception {
        prefs.edit().putBoolean( Constants.PREF_ENABLE_NOTCH, false ).commit();
        host = new WallpaperHost( WIDTH, HEIGHT );
        host.frame();
        // Right after becoming visible, the border hasn't begun growing, so x=3 is still
        // transparent.
        assertClear( 3, HEIGHT / 2 );

        // 1400 ms is past the 300 ms delay plus 1000 ms of growth, so the border is at full size.
        Thread.sleep( 1400 );
        host.frame();
        assertBorder( 3, HEIGHT / 2 );
        assertBorder( WIDTH - 4, HEIGHT / 2 );
        assertBorder( WIDTH / 2, 3 );
        assertBorder( WIDTH / 2, HEIGHT - 4 );
        // The corners lie outside the rounding and must be black, not clear.
        assertBlack( 2, 2 );
        assertBlack( WIDTH - 3, HEIGHT - 3 );
        assertClear( WIDTH / 2, HEIGHT / 2 );
        // x=30 from the side and y=40 from the top lie beyond the border and, with the notch off,
        // stay clear.
        assertClear( 30, HEIGHT / 2 );
        assertClear( WIDTH / 2, 40 );
        int colour = pixel( 3, HEIGHT / 2 );

        // The extra 300 ms lets the colour turn, so the pixel at (3, mid) differs from the
        // recorded colour on the next frame.
        Thread.sleep( 300 );
        prefs.edit().putBoolean( Constants.PREF_ENABLE_NOTCH, true ).commit();
        host.frame();
        // With the notch on, (540, 40) turns black while (340, 40) stays clear, so the notch is
        // narrower than 400 px at that depth.
        assertBlack( WIDTH / 2, 40 );
        assertClear( WIDTH / 2 - 200, 40 );
        assertNotEquals( colour, pixel( 3, HEIGHT / 2 ) );

        int icon = host.engine.onComputeColors().getPrimaryColor().toArgb();
        assertTrue( Color.blue( icon ) > 200 && Color.red( icon ) < 60 );
    }

    @Test
    public void borderMovesFromTheLockScreenSizeOnUnlock() throws Exception {
        // Size 100 applies when unlocked. While locked, the lock-screen size leaves x=20 clear.
        prefs.edit().putInt( Constants.PREF_BORDER_SIZE, 100 ).commit();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService( Context.KEYGUARD_SERVICE );
        // Restricted input mode makes the KeyguardManager report the device locked.
        shadowOf( keyguard ).setinRestrictedInputMode( true );
        host = new WallpaperHost( WIDTH, HEIGHT );
        Thread.sleep( 1400 );
        host.frame();
        assertBorder( 3, HEIGHT / 2 );
        assertClear( 20, HEIGHT / 2 );

        shadowOf( keyguard ).setinRestrictedInputMode( false );
        host.frame();
        // Just after unlocking, x=20 is still clear: the border moves toward size 100 over time
        // instead of jumping.
        assertClear( 20, HEIGHT / 2 );
        Thread.sleep( 600 );
        host.frame();
        // After 600 ms more it covers x=40.
        assertBorder( 40, HEIGHT / 2 );
    }

    @Test
    public void drawsTheImageImportedWhileItRuns() {
        // Set up before the engine runs: setup() idles the main looper, where frames repost.
        ImageSettingsActivity activity = Robolectric.buildActivity( ImageSettingsActivity.class ).setup().get();
        host = new WallpaperHost( WIDTH, HEIGHT );
        host.frame();
        // No image is stored yet, so the centre is clear.
        assertClear( WIDTH / 2, HEIGHT / 2 );

        Intent picked = new Intent().setData( MainSettingsActivityTest.pickable( app, "red.png",
                MainSettingsActivityTest.png( 60, 90, Color.RED ) ) );
        // Calling onActivityResult directly imports the PNG. The flag toggle makes the running
        // engine load it by the next frame.
        activity.onActivityResult( ImageSettingsActivity.PICK_IMAGE, Activity.RESULT_OK, picked );
        host.frame();

        // Unlocked: visibility 40 and desaturation 50 of the presets.
        int p = pixel( WIDTH / 2, HEIGHT / 2 );
        assertEquals( 255, Color.alpha( p ) );
        // Each channel may be off by 8 from the expected 62, 11, 11.
        assertEquals( 62, Color.red( p ), 8 );
        assertEquals( 11, Color.green( p ), 8 );
        assertEquals( 11, Color.blue( p ), 8 );
    }

    @Test
    @Config( qualifiers = "land" )
    public void landscapeIsDrawnRotatedWithoutTheNotch() throws Exception {
        // Landscape swaps the host's size to 2340×1080.
        host = new WallpaperHost( HEIGHT, WIDTH );
        Thread.sleep( 1400 );
        host.frame();
        // Portrait (x, y) is drawn at (y, WIDTH - x).
        assertBorder( 3, WIDTH / 2 );
        // (1170, 1076) is portrait (4, 1170), the left edge at mid-height.
        assertBorder( HEIGHT / 2, WIDTH - 4 );
        // Portrait's notch spot (540, 40) maps to (40, 540). The notch is on by default, yet this
        // point stays clear, so no notch is drawn in landscape.
        assertClear( 40, WIDTH / 2 );
    }
}
