/*
 * Keeps one picked picture as a PNG in the app's private files folder. importFile reads a content
 * Uri, scales the bitmap, writes it and then flips a shared-preferences flag. getImage and
 * hasImage read that same file through imageFile, so all three always use one path. The file is
 * written before the flag changes, so a reader that sees the flag set finds the new file already
 * complete.
 */
package com.evsanex.borderlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the background image as Constants.BACKGROUND_IMAGE_FILENAME in the app's private files
 * folder, already scaled to cover the screen: the wallpaper engine draws it unscaled and centred.
 */
public class ImageProvider {

    public boolean hasImage( Context context ) {
        return imageFile( context ).exists();
    }

    /**
     * The stored image, or null when there is none.
     */
    public Bitmap getImage( Context context ) {
        File file = imageFile( context );
        // decodeFile also gives null for a file that exists but can't be decoded, so callers must
        // check for null even after hasImage returned true.
        return file.exists() ? BitmapFactory.decodeFile( file.getPath() ) : null;
    }

    /**
     * Reads the picked image, stores it scaled to cover the screen, keeping its aspect ratio, and
     * tells the engine to reload it. What can't be opened or decoded throws IOException.
     */
    public void importFile( Uri uri, Context context ) throws IOException {
        Bitmap image;
        try ( InputStream in = context.getContentResolver().openInputStream( uri ) ) {
            // openInputStream may give null. That case and bytes decodeStream can't read both
            // leave image null, and both end in the IOException below.
            image = in == null ? null : BitmapFactory.decodeStream( in );
        }
        if ( image == null ) {
            throw new IOException( "Not an image: " + uri );
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The larger ratio makes both sides reach the screen. For a 1080×2340 screen and a 100×50
        // image the ratios are 10.8 and 46.8, so scale is 46.8 and the stored bitmap is 4680×2340:
        // the height fits and the width overflows.
        float scale = Math.max( metrics.widthPixels / (float) image.getWidth(),
                metrics.heightPixels / (float) image.getHeight() );
        Bitmap scaled = Bitmap.createScaledBitmap( image, Math.round( image.getWidth() * scale ),
                Math.round( image.getHeight() * scale ), true );
        // This replaces any earlier image in the folder imageFile reads. If writing throws, the
        // flag below is never touched, so the engine is not told to reload.
        try ( FileOutputStream out = context.openFileOutput( Constants.BACKGROUND_IMAGE_FILENAME, Context.MODE_PRIVATE ) ) {
            scaled.compress( Bitmap.CompressFormat.PNG, 100, out );
        }

        // The engine reloads when the flag changes to true; clearing it first makes a change even
        // when no engine ran to clear it since the last import.
        SharedPreferences prefs = context.getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );
        prefs.edit().putBoolean( Constants.PREF_HAS_NEW_IMAGE, false ).apply();
        prefs.edit().putBoolean( Constants.PREF_HAS_NEW_IMAGE, true ).apply();
    }

    private File imageFile( Context context ) {
        return new File( context.getFilesDir(), Constants.BACKGROUND_IMAGE_FILENAME );
    }
}
