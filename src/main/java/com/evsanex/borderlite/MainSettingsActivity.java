/*
 * Lets the user adjust the border, notch and image settings, all kept in the shared preferences
 * file written by MainActivity, and copy them to or from the clipboard. Seek bars and switches
 * write their preference as soon as they change, and the notch and image details open in separate
 * activities followed by an interstitial ad. Turning the image on without a stored image starts an
 * image picker; onActivityResult then sets the image preference from the result, and onResume
 * syncs the switch to it. Import accepts either the older Base64 serialized-map text or the
 * bracketed text made by SettingsSerializer, and restarts the activity to show the restored
 * values.
 */
package com.evsanex.borderlite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;
import java.util.Set;

public class MainSettingsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any binding; read by onResume, the listeners and
     * onActivityResult.
     */
    private SharedPreferences prefs;
    /**
     * Request code for the image picker; onActivityResult only accepts a result carrying this
     * code.
     */
    public static final int PICK_IMAGE = 1;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Runs after onCreate and after onActivityResult, so the image switch shows whatever the
     * picker result or ImageSettingsActivity left in the preference. If this changes the switch
     * state, ImageSwitchListener fires as well.
     */
    @Override
    protected void onResume() {
        // loads changes from Image Settings Activity
        super.onResume();
        Switch s = (Switch)findViewById( R.id.switchImage );
        s.setChecked( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, false ) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_settings );

        mAdView = ( AdView ) findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd( adRequest );

        mInterstitialAd = new InterstitialAd( this );
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad ) );
        mInterstitialAd.loadAd( new AdRequest.Builder().build() );
        // Every open, click, close or load failure starts a new load, so a fresh ad is pending for
        // the next show() from the link listeners.
        mInterstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdOpened() {
                mInterstitialAd.loadAd( new AdRequest.Builder().build() );
            }

            @Override
            public void onAdClicked() {
                mInterstitialAd.loadAd( new AdRequest.Builder().build() );
            }

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd( new AdRequest.Builder().build() );
            }

            @Override
            public void onAdFailedToLoad( int i ) {
                mInterstitialAd.loadAd( new AdRequest.Builder().build() );
            }
        } );

        // Must be set before the bind calls and switches below, which read it at once.
        prefs = getSharedPreferences("com.evsanex.borderlite", MODE_PRIVATE);

        // bind shared prefs to seek bar positions
        bindSeekBarToPref( R.id.seekBarSpeed, Constants.PREF_CYCLE_SPEED );
        bindSeekBarToPref( R.id.seekBarBorderSize, Constants.PREF_BORDER_SIZE );
        bindSeekBarToPref( R.id.seekBarBorderSizeLockscreen, Constants.PREF_BORDER_SIZE_LOCKSCREEN );
        bindSeekBarToPref( R.id.seekBarRadiusBottom, Constants.PREF_RADIUS_BOTTOM );
        bindSeekBarToPref( R.id.seekBarRadiusTop, Constants.PREF_RADIUS_TOP );

        Switch notchSwitch = (Switch)findViewById( R.id.switchNotch );
        // Each switch gets its stored state before its listener is attached, so these initial
        // states are not written back.
        notchSwitch.setChecked( prefs.getBoolean( Constants.PREF_ENABLE_NOTCH, false ) );
        notchSwitch.setOnCheckedChangeListener( new NotchSwitchListener() );

        Switch imageSwitch = (Switch)findViewById( R.id.switchImage );
        imageSwitch.setChecked( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, false ) );
        imageSwitch.setOnCheckedChangeListener( new ImageSwitchListener() );

        TextView showNotchLink = (TextView) findViewById( R.id.showNotchSettings );
        showNotchLink.setOnClickListener( new ShowNotchSettingsListener() );

        TextView showImageLink = (TextView) findViewById( R.id.showImageSettings );
        showImageLink.setOnClickListener( new ShowImageSettingsListener() );

        TextView copySettingsLink = ( TextView ) findViewById( R.id.copySettings );
        copySettingsLink.setOnClickListener( new CopySettingsListener() );

        TextView importSettingsLink = ( TextView ) findViewById( R.id.importSettings );
        importSettingsLink.setOnClickListener( new ImportSettingsListener() );

        // let the window extend past the screen edges
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
    }

    /**
     * Any result other than an OK from the PICK_IMAGE request, and an OK without data, turns the
     * image preference off. On an OK with data, ImageProvider imports the picked Uri, and the
     * preference is turned on only if that import throws no IOException.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK ) {
            if( data != null ) {
                Uri uri = data.getData();
                try {
                    ImageProvider provider = new ImageProvider();
                    provider.importFile( uri, this );
                    prefs.edit().putBoolean( Constants.PREF_ENABLE_IMAGE, true ).apply();
                } catch ( IOException e ) {
                    e.printStackTrace();
                    prefs.edit().putBoolean( Constants.PREF_ENABLE_IMAGE, false ).apply();
                }
            }
            else {
                prefs.edit().putBoolean( Constants.PREF_ENABLE_IMAGE, false ).apply();
            }
        }
        else {
            prefs.edit().putBoolean( Constants.PREF_ENABLE_IMAGE, false ).apply();
        }
    }

    /**
     * Puts the bar at the stored int, or at 0 when the key is missing, then writes every later
     * progress change back under the same key. The listener is attached after setProgress so the
     * initial position is not written back. fromUser is not checked, so changes made from code are
     * stored too.
     */
    private void bindSeekBarToPref( int barId, final String pref ) {
        SeekBar b = (SeekBar)findViewById( barId );
        b.setProgress( prefs.getInt( pref, 0 ) );
        b.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                prefs.edit().putInt( pref, progress ).apply();
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar ) {}

            @Override
            public void onStopTrackingTouch( SeekBar seekBar ) {}
        } );
    }

    // restores settings strings in the old serialized-map format
    public boolean deserializePrefsOld( String str ) {
        // Decodes str from Base64, reads one serialized Map from it, and stores each entry under
        // its own key using the put method that matches the value's class. The result comes from
        // commit(), so it is true only when every value had a known type and the write succeeded.
        // A decoding error, an unlisted class or an unknown value type ends in the Throwable catch
        // and returns false without a commit.
        SharedPreferences prefs = getSharedPreferences( "com.evsanex.borderlite", MODE_PRIVATE );
        Map entries;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        boolean res = false;
        try {
            bais = new ByteArrayInputStream( Base64.decode( str, Base64.DEFAULT ) );
            ois = new ObjectInputStream( bais ) {
                @Override
                protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
                    // Only the listed map, set, boxed number, Boolean and String classes are
                    // resolved. Number must be listed because the serialized form of Integer,
                    // Float and Long also names their superclass. Any other class stops readObject
                    // with an InvalidClassException.
                    String name = desc.getName();
                    if ( !name.equals( "java.util.HashMap" )
                            && !name.equals( "java.util.HashSet" )
                            && !name.equals( "java.lang.Boolean" )
                            && !name.equals( "java.lang.String" )
                            && !name.equals( "java.lang.Number" )
                            && !name.equals( "java.lang.Integer" )
                            && !name.equals( "java.lang.Float" )
                            && !name.equals( "java.lang.Long" ) ) {
                        throw new InvalidClassException( name, "Unexpected class in settings data" );
                    }
                    return super.resolveClass( desc );
                }
            };
            // Raw cast; value types are checked one by one in the loop below.
            entries = (Map<String, ?>) ois.readObject();

            try {
                if ( ois != null ) {
                    ois.close();
                }
            } catch ( IOException ex ) {}

            try {
                if ( bais != null ) {
                    bais.close();
                }
            } catch ( IOException ex ) {}

            SharedPreferences.Editor prefsEdit = prefs.edit();
            for( Map.Entry<String, ?> entry: (Set<Map.Entry<String, ?>>)entries.entrySet() ) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if( v instanceof Boolean ) {
                    prefsEdit.putBoolean( key, ( ( Boolean ) v ).booleanValue() );
                } else if( v instanceof String ) {
                    prefsEdit.putString( key, ( (String) v) );
                } else if( v instanceof Integer ) {
                    prefsEdit.putInt( key, ( (Integer) v ).intValue() );
                } else if( v instanceof Float ) {
                    prefsEdit.putFloat( key, ( (Float) v ).floatValue() );
                } else if( v instanceof Long ) {
                    prefsEdit.putLong( key, ( (Long) v ).longValue() );
                } else if( v instanceof Set ) {
                    prefsEdit.putStringSet( key, (Set<String>) v );
                } else {
                    // An unmatched type jumps to the catch below before commit() is reached, so no
                    // entry from this map is stored.
                    String type = entry.getValue().getClass().getName();
                    throw new IllegalArgumentException( "Type " + type + " is unknown" );
                }
            }

            res = prefsEdit.commit();
            prefsEdit.apply();
        } catch ( Throwable ex ) {}
        finally {
            // Closes the streams on the paths where an exception skipped the closes above.
            try {
                if ( ois != null ) {
                    ois.close();
                }
            } catch ( IOException ex ) {}

            try {
                if ( bais != null ) {
                    bais.close();
                }
            } catch ( IOException ex ) {}
        }
        return res;
    }

    class ShowNotchSettingsListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            // Starts the notch screen and then shows the interstitial; the ad listener reloads it
            // once it opens.
            startActivity( new Intent( MainSettingsActivity.this, NotchSettingsActivity.class ) );
            mInterstitialAd.show();
        }
    }

    class ShowImageSettingsListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            startActivity( new Intent( MainSettingsActivity.this, ImageSettingsActivity.class ) );
            mInterstitialAd.show();
        }
    }

    class NotchSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
            prefs.edit().putBoolean( Constants.PREF_ENABLE_NOTCH, isChecked ).apply();
        }
    }
    class ImageSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @SuppressLint( "WrongConstant" )
        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
            // Switching on while ImageProvider has no stored image launches a picker for any image
            // type and leaves the preference untouched. onActivityResult then sets it from the
            // pick, and onResume moves the switch to match. Switching off, or on with an image
            // already stored, writes the state directly.
            if( isChecked && !new ImageProvider().hasImage( MainSettingsActivity.this ) ) {
                // let the user pick an image first
                Intent intent = new Intent();
                intent.setType( "image/*" );
                intent.setAction( Intent.ACTION_GET_CONTENT );
                startActivityForResult( Intent.createChooser(intent, "Select image"), PICK_IMAGE );
                Toast.makeText( MainSettingsActivity.this, "Please select an image first.", Toast.LENGTH_LONG ).show();
            } else {
                prefs.edit().putBoolean( Constants.PREF_ENABLE_IMAGE, isChecked ).apply();
            }
        }
    }

    class ImportSettingsListener implements View.OnClickListener {

        @SuppressLint( "WrongConstant" )
        @Override
        public void onClick( View v ) {
            try {
                ClipboardManager clipboard = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
                ClipData clip = clipboard.getPrimaryClip();
                // Only the text of the first clip item is read. An empty clipboard or a non-text
                // item throws here, which the catch below reports as a failed import.
                String contents = clip.getItemAt( 0 ).getText().toString();


                if( contents.startsWith( "BORDERLIGHT_SET" ) ) {  // string is serialized old settings object
                    // 15 is the length of BORDERLIGHT_SET, so only the Base64 text after the
                    // keyword is passed on.
                    contents = contents.substring( 15 ); // get rid of keyword
                    boolean result = deserializePrefsOld( contents );

                    if ( result ) {
                        Toast.makeText( MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG ).show();

                        // start Activity again so we can display the restored values
                        Intent intent = getIntent();
                        // Finishing and restarting with the same intent rebuilds the views, so
                        // every seek bar and switch is bound again to the imported values; the
                        // new-format branch below does the same.
                        finish();
                        startActivity( intent );
                    } else {
                        Toast.makeText( MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG ).show();
                    }
                } else if( contents.startsWith( "[" ) && contents.endsWith( "]" ) ) {  // string is serialized new settings object
                    // Bracketed text is the format CopySettingsListener puts on the clipboard
                    // through SettingsSerializer.serialize().
                    SettingsSerializer serializer = new SettingsSerializer( MainSettingsActivity.this );
                    boolean result = serializer.deserialize( contents );

                    if( result) {
                        Toast.makeText( MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG ).show();

                        // start Activity again so we can display the restored values
                        Intent intent = getIntent();
                        finish();
                        startActivity( intent );
                    } else {
                        Toast.makeText( MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG ).show();
                    }
                } else {
                    Toast.makeText( MainSettingsActivity.this, "Clipboard does not contain Borderlight settings!", Toast.LENGTH_LONG ).show();
                }



            } catch( Exception e ) {
                Toast.makeText( MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG ).show();
            }
        }
    }

    class CopySettingsListener implements View.OnClickListener {

        @SuppressLint( "WrongConstant" )
        @Override
        public void onClick( View v ) {
            // serialize() returns null only when compression fails. Otherwise the bracketed text
            // goes to the clipboard as plain text, in the form the import branch checks for.
            SettingsSerializer serializer = new SettingsSerializer( MainSettingsActivity.this );
            String content = serializer.serialize();
            if ( content != null ) {
                ClipboardManager clipboard = ( ClipboardManager ) getSystemService( Context.CLIPBOARD_SERVICE );
                ClipData clip = ClipData.newPlainText( "Borderlight settings", content );
                clipboard.setPrimaryClip( clip );
                Toast.makeText( MainSettingsActivity.this, "Settings copied to clipboard!", Toast.LENGTH_LONG ).show();
            } else {
                Toast.makeText( MainSettingsActivity.this, "Failed to export settings!", Toast.LENGTH_LONG ).show();
            }
        }
    }
}
