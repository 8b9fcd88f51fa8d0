/*
 * Lets the user choose a background image and tune its visibility and desaturation for the locked
 * and unlocked screen. Each of the four sliders writes its value to the shared preferences file as
 * it moves, where the wallpaper engine picks it up. Choosing an image opens the system content
 * chooser; the result is imported through ImageProvider and, on success, the image preference is
 * switched on. An interstitial ad is loaded when the screen is created and shown when the user
 * picks an image or closes the screen.
 */
package com.evsanex.borderlite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class ImageSettingsActivity extends AppCompatActivity {
    /**
     * Request code that ties the chooser launch to its result in onActivityResult.
     */
    public final static int PICK_IMAGE = 1;

    private SharedPreferences prefs;
    private InterstitialAd mInterstitialAd;

    /**
     * Opens a chooser for any image type; the chosen Uri comes back through onActivityResult under
     * PICK_IMAGE.
     */
    class PickImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mInterstitialAd.show();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select image"), PICK_IMAGE);
        }
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_settings);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Same file name as the wallpaper engine uses, so slider writes reach its listener and
        // per-frame reads.
        prefs = getSharedPreferences("com.evsanex.borderlite", MODE_PRIVATE);

        bindSeekBarToPref(R.id.seekBarVisibilityLocked, Constants.PREF_IMAGE_VISIBILITY_LOCKED);
        bindSeekBarToPref(R.id.seekBarVisibilityUnlocked, Constants.PREF_IMAGE_VISIBILITY_UNLOCKED);
        bindSeekBarToPref(R.id.seekBarDesaturationLocked, Constants.PREF_IMAGE_DESATURATION_LOCKED);
        bindSeekBarToPref(R.id.seekBarDesaturationUnlocked, Constants.PREF_IMAGE_DESATURATION_UNLOCKED);

        ((TextView)findViewById(R.id.setBgImage)).setOnClickListener(new PickImageClickListener());
        ((TextView)findViewById(R.id.closeImageSettings)).setOnClickListener(new CloseClickListener());

        // Lets the window lay out beyond the screen's normal bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data leaves the settings untouched.
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        ImageProvider provider = new ImageProvider();
                        provider.importFile(data.getData(), this);

                        // The image is enabled only after the import succeeds. An IOException
                        // leaves the preference unchanged and is shown to the user.
                        prefs.edit().putBoolean(Constants.PREF_ENABLE_IMAGE, true).apply();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not load the image", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows an int preference on a seek bar and saves every change back; an unset key shows as 0.
     */
    private void bindSeekBarToPref(int id, final String pref) {
        SeekBar sb = findViewById(id);
        // Progress is set before the listener is attached, so this initial value is not written
        // back.
        sb.setProgress(prefs.getInt(pref, 0));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves every change, user-made or not; apply() writes asynchronously.
                prefs.edit().putInt(pref, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
