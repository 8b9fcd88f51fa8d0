/*
 * Edits the notch shape settings with seek bars that write straight into the shared preferences
 * file used by the other screens. A close link shows an interstitial ad before finishing. The ad
 * is loaded in onCreate, which also binds five bars to their keys.
 */
package com.evsanex.borderlite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class NotchSettingsActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_notch_settings );

        mInterstitialAd = new InterstitialAd( this );
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad ) );
        mInterstitialAd.loadAd( new AdRequest.Builder().build() );

        prefs = getSharedPreferences("com.evsanex.borderlite", MODE_PRIVATE);

        // bind shared prefs to seek bar positions
        bindSeekBarToPref( R.id.seekBarNotchWidth, Constants.PREF_NOTCH_WIDTH );
        bindSeekBarToPref( R.id.seekBarNotchHeight, Constants.PREF_NOTCH_HEIGHT );
        bindSeekBarToPref( R.id.seekBarNotchRadiusTop, Constants.PREF_NOTCH_RADIUS_TOP );
        bindSeekBarToPref( R.id.seekBarNotchRadiusBottom, Constants.PREF_NOTCH_RADIUS_BOTTOM );
        bindSeekBarToPref( R.id.seekBarNotchFullness, Constants.PREF_NOTCH_FULLNESS_BOTTOM );

        TextView closeNotchSettings = (TextView) findViewById( R.id.closeNotchSettings );
        closeNotchSettings.setOnClickListener( new CloseNotchSettingsListener() );

        // let the window extend past the screen edges
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
    }

    /**
     * Shows the stored int, or 0 when the key is missing, then stores each later progress change,
     * including ones made from code, since fromUser is not checked. Attaching the listener after
     * setProgress keeps the initial position from being written back.
     */
    private void bindSeekBarToPref( int barId, final String pref ) {
        SeekBar b = (SeekBar)findViewById( barId );
        b.setProgress( prefs.getInt( pref, 0 ) );
        b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

    class CloseNotchSettingsListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            // Shows the interstitial loaded in onCreate, then finishes and returns to the screen
            // that opened this one.
            mInterstitialAd.show();
            finish();
        }
    }
}
