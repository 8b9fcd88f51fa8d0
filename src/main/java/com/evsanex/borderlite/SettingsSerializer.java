/*
 * Turns the stored settings into one copyable text and back again. serialize() writes each known
 * int key as name:value and each boolean as name:1 or name:0, joins them with underscores,
 * gzip-compresses the result and Base64-encodes it inside square brackets; deserialize() reverses
 * these steps. Only keys listed in the constructor are written or accepted, and nothing is stored
 * if any accepted entry fails to parse.
 */
package com.evsanex.borderlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SettingsSerializer {

    private Context context;
    private SharedPreferences prefs;
    private static final String COMMON_PREFIX = "com.evsanex.borderlite.";

    /**
     * Full preference keys handled as ints and booleans; together they decide what serialize()
     * emits and which names deserialize() accepts.
     */
    private Set<String> ints = new HashSet<String>();
    private Set<String> booleans = new HashSet<String>();

    public SettingsSerializer( Context context ) {
        this.context = context;
        prefs = context.getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );

        // set up hardcoded rules. other identifiers are ignored on deserialization.
        ints.add( COMMON_PREFIX + "bordersize" );
        ints.add( COMMON_PREFIX + "bordersizelockscreen" );
        ints.add( COMMON_PREFIX + "cyclespeed" );
        ints.add( COMMON_PREFIX + "imagedesaturationlocked" );
        ints.add( COMMON_PREFIX + "imagedesaturationunlocked" );
        ints.add( COMMON_PREFIX + "imagevisibilitylocked" );
        ints.add( COMMON_PREFIX + "imagevisibilityunlocked" );
        ints.add( COMMON_PREFIX + "notchfullnessbottom" );
        ints.add( COMMON_PREFIX + "notchwidth" );
        ints.add( COMMON_PREFIX + "notchheight" );
        ints.add( COMMON_PREFIX + "notchradiusbottom" );
        ints.add( COMMON_PREFIX + "notchradiustop" );
        ints.add( COMMON_PREFIX + "radiustop" );
        ints.add( COMMON_PREFIX + "radiusbottom" );

        booleans.add( COMMON_PREFIX + "enablenotch" );
        booleans.add( COMMON_PREFIX + "enableimage" );
    }

    // serialize settings into string
    public String serialize() {
        String unenc = serializeUnencoded();
        return encode( unenc );
    }

    // restore settings from string
    public boolean deserialize( String data ) {
        try {
            String unenc = decode( data );
            // The text cyclespeed:10_enablenotch:1 splits into two entries, giving putInt with 10
            // and putBoolean with true for the prefixed keys. No listed name contains an
            // underscore or a colon, which this split relies on.
            String[] entries = unenc.split( "_" );
            SharedPreferences.Editor editor = prefs.edit();
            for ( String line: entries ) {
                String[] params = line.split( ":" );
                String key = COMMON_PREFIX + params[ 0 ];
                if ( ints.contains( key ) ) {
                    // A missing value or non-numeric text throws here, and the catch returns false
                    // before apply(), so no key from the text is stored.
                    int value = Integer.parseInt( params[ 1 ] );
                    editor.putInt( key, value );
                }
                else if ( booleans.contains( key ) ) {
                    // Only 0 means false; 1 or any other text counts as true.
                    boolean value = params[ 1 ].equals( "0" ) ? false: true;

                    // When no image is stored, the enableimage entry is skipped whatever its
                    // value, leaving the current preference as it is.
                    if ( key.equals( COMMON_PREFIX + "enableimage" ) && !new ImageProvider().hasImage( context ) ) {
                        continue;
                    }
                    editor.putBoolean( key, value );
                }
                // unknown keys are ignored
            }
            editor.apply();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }


    private String serializeUnencoded() {
        boolean first = true;
        StringBuilder builder = new StringBuilder();

        for ( String iVal: ints ) {
            // The first flag keeps a separator off the front. The booleans loop always prefixes
            // one, which works because ints is never empty. HashSet order is not fixed, so entry
            // order can differ between calls; deserialize() does not depend on it.
            if ( !first ) {
                builder.append( '_' );
            }
            else {
                first = false;
            }
            builder.append( serializeInt( iVal ) );
        }

        for ( String bVal: booleans ) {
            builder.append( '_' );
            builder.append( serializeBoolean( bVal ) );
        }

        return builder.toString();
    }

    private String encode( String unenc ) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream( unenc.length() );
            GZIPOutputStream zip = new GZIPOutputStream(stream);
            zip.write( unenc.getBytes() );
            zip.close();
            byte[] compressed = stream.toByteArray();
            stream.close();
            // NO_WRAP keeps the Base64 on one line; decode() cuts the brackets off again.
            return  '[' + new String( Base64.encode( compressed, Base64.NO_WRAP ) ) + ']';
        } catch ( IOException ex ) {
            ex.printStackTrace();
        }
        return null;
    }

    private String decode( String data ) throws IOException {
        try {
            // Drops the first and last characters, the brackets, before decoding. Any failure
            // while decoding or decompressing is rethrown as an IOException.
            byte[] compressed = Base64.decode( data.substring( 1, data.length() - 1 ), Base64.NO_WRAP );
            ByteArrayInputStream stream = new ByteArrayInputStream( compressed );
            GZIPInputStream zip = new GZIPInputStream( stream );
            StringBuilder builder = new StringBuilder();
            byte[] buffer = new byte[ 32 ];
            int count;
            while ( ( count = zip.read( buffer ) ) != -1 ) {
                builder.append( new String( buffer, 0, count ) );
            }
            zip.close();
            stream.close();
            return builder.toString();
        } catch ( Exception ex ) {
            throw new IOException( ex );
        }
    }

    private String serializeInt( String key ) {
        // Strips the common prefix, so the bordersize key holding 20 becomes bordersize:20; a
        // missing key is written as 0.
        String k = key.replace( COMMON_PREFIX, "" );
        return k + ":" + Integer.toString( prefs.getInt( key, 0 ) );
    }

    private String serializeBoolean( String key ) {
        String k = key.replace( COMMON_PREFIX, "" );
        return k + ":" + ( prefs.getBoolean( key, false ) ? "1" : "0" );
    }
}
