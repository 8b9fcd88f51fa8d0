/*
 * Produces two PNG screenshots instead of asserting anything. The launcher activity is built and
 * idled, and its decor view is drawn into a bitmap. Then a WallpaperHost is pumped for a while and
 * its screen bitmap is saved.
 */
package com.evsanex.borderlite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (the test command leaves it out; README): Robolectric is the host. It
 * starts the launcher activity named in the manifest, lets the intro run, then does the system's
 * part for the live wallpaper on a phone-sized surface, and saves what both show under target/.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "w360dp-h780dp-xxhdpi" )
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage( RuntimeEnvironment.getApplication().getPackageName() );
        // The class comes from the manifest's launch intent rather than a fixed name. If the
        // manifest marks no launcher, getLaunchIntentForPackage gives null and this line throws.
        Class<? extends Activity> launcher = Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
        Activity intro = Robolectric.buildActivity( launcher, launch ).setup().get();
        // Idling four seconds of the looper's virtual time lets the intro's posted work run before
        // the shot is taken.
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 4 ) );
        View screen = intro.getWindow().getDecorView();
        // At 360×780 dp and xxhdpi (3×), the decor view is 1080×2340 px, the same size handed to
        // WallpaperHost below.
        Bitmap shot = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
        screen.draw( new Canvas( shot ) );
        save( shot, "target/intro.png" );

        WallpaperHost wallpaper = new WallpaperHost( 1080, 2340 );
        // The engine uses the real clock. Fifteen frames 100 ms apart add up to about 1.5 s, past
        // the border's 300 ms delay plus its 1000 ms growth.
        for ( int i = 0; i < 15; i++ ) {
            wallpaper.frame();
            Thread.sleep( 100 );
        }
        save( wallpaper.screen, "target/wallpaper.png" );
    }

    /**
     * The path is relative to the working directory, so target/ must already exist or
     * FileOutputStream throws.
     */
    private static void save( Bitmap bitmap, String path ) throws Exception {
        try ( FileOutputStream out = new FileOutputStream( path ) ) {
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "Saved " + path );
    }
}
