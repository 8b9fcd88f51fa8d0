/*
 * Builds the engine and gives it a surface backed by a bitmap. The Surface hands out a Canvas on
 * screen, and the SurfaceHolder proxy answers only getSurface. The constructor runs create,
 * surface changed and visible, in the order a host would. frame() then runs the main looper's
 * queued tasks so that draws land in screen.
 */
package com.evsanex.borderlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the live wallpaper, which Robolectric leaves out: it takes the engine from
 * BorderlightWallpaperService and gives it a surface whose frames are drawn on a bitmap.
 */
class WallpaperHost {
    final WallpaperService.Engine engine;
    final Bitmap screen;

    WallpaperHost( int width, int height ) {
        screen = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        // Every lock draws straight into screen, so posting the canvas has nothing left to do.
        Surface surface = new Surface() {
            @Override
            public Canvas lockHardwareCanvas() {
                return new Canvas( screen );
            }

            @Override
            public void unlockCanvasAndPost( Canvas canvas ) {}
        };
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance( getClass().getClassLoader(),
                new Class<?>[]{ SurfaceHolder.class }, ( proxy, method, args ) -> method.getName().equals( "getSurface" ) ? surface : null );
        engine = Robolectric.setupService( BorderlightWallpaperService.class ).onCreateEngine();
        engine.onCreate( holder );
        engine.onSurfaceChanged( holder, PixelFormat.RGBA_8888, width, height );
        // Showing the engine starts the 300 ms delay before the border grows.
        engine.onVisibilityChanged( true );
    }

    /** Runs the queued tasks of the main thread a few times: the engine's draw reposts itself. */
    void frame() {
        for ( int i = 0; i < 3; i++ ) {
            // Runs one queued task per step, so at most three run per call, even when more are
            // waiting.
            shadowOf( Looper.getMainLooper() ).runOneTask();
        }
    }
}
