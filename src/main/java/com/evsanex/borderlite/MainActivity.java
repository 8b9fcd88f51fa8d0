/*
 * Serves as the launch screen: if this app's live wallpaper is already the current one, it hands
 * over to MainSettingsActivity and finishes. Otherwise it plays an intro animation and offers a
 * button that opens the system live-wallpaper chooser for BorderlightWallpaperService. On the
 * first start it writes default values for the border, notch and image settings into the shared
 * preferences file that the settings screens read. When the user returns from the chooser, the
 * window regains focus and onWindowFocusChanged repeats the wallpaper check, so setting the
 * wallpaper moves the user on to the settings screen.
 */
package com.evsanex.borderlite;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

public class MainActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    /**
     * Stays false until onCreate has preset the defaults, so onWindowFocusChanged runs its
     * wallpaper check only after that point.
     */
    boolean setupComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // The settings redirect below still lets the rest of onCreate run. finish() does not
        // return early, so the defaults are preset on both paths.
        setContentView( R.layout.activity_main );

        // init OneSignal stuff for notifications
        OneSignal.startInit( this )
            .inFocusDisplaying( OneSignal.OSInFocusDisplayOption.Notification )
            .unsubscribeWhenNotificationsAreDisabled( true )
            .init();

        // Loading starts here so the ad may be ready by the time the intro button calls show();
        // nothing in this class reloads it afterwards.
        mInterstitialAd = new InterstitialAd( this );
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad ) );
        mInterstitialAd.loadAd( new AdRequest.Builder().build() );

        setupComplete = false;

        final WallpaperManager wallpaperManager = WallpaperManager.getInstance( this );
        // The borders count as active when a live wallpaper is set and its package is this app's
        // own. For a static wallpaper getWallpaperInfo() returns null, which the first test
        // catches before getPackageName() is called.
        boolean bordersActive = (wallpaperManager.getWallpaperInfo() != null) &&
                    wallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName());

        if( bordersActive ) {
            // activate settings if already set
            MainActivity.this.startActivity( new Intent( MainActivity.this, MainSettingsActivity.class ) );
            finish();
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
        }

        // preset some default values
        SharedPreferences prefs = getSharedPreferences( "com.evsanex.borderlite", MODE_PRIVATE );
        // Only on the first start: later starts keep what the user has set.
        if( !prefs.contains( Constants.PREF_CYCLE_SPEED ) ) {
            // Presence is tested only through the cycle speed key, so the whole block runs once.
            // The values become the initial seek bar positions and switch states on the settings
            // screens, for example a cycle speed of 10 and a border size of 20.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(Constants.PREF_CYCLE_SPEED, 10);
            editor.putInt(Constants.PREF_BORDER_SIZE, 20);
            editor.putInt(Constants.PREF_BORDER_SIZE_LOCKSCREEN, 20);
            editor.putInt(Constants.PREF_RADIUS_BOTTOM, 76);
            editor.putInt(Constants.PREF_RADIUS_TOP, 96);
            editor.putBoolean(Constants.PREF_ENABLE_NOTCH, true);
            editor.putBoolean(Constants.PREF_ENABLE_IMAGE, false);
            editor.putInt(Constants.PREF_NOTCH_WIDTH, 158);
            editor.putInt(Constants.PREF_NOTCH_HEIGHT, 80);
            editor.putInt(Constants.PREF_NOTCH_RADIUS_TOP, 28);
            editor.putInt(Constants.PREF_NOTCH_RADIUS_BOTTOM, 50);
            editor.putInt(Constants.PREF_NOTCH_FULLNESS_BOTTOM, 82);
            editor.putInt(Constants.PREF_IMAGE_VISIBILITY_LOCKED, 100);
            editor.putInt(Constants.PREF_IMAGE_VISIBILITY_UNLOCKED, 40);
            editor.putInt(Constants.PREF_IMAGE_DESATURATION_LOCKED, 0);
            editor.putInt(Constants.PREF_IMAGE_DESATURATION_UNLOCKED, 50);
            editor.apply();
        }

        setupComplete = true;

        // init the animation
        AnimatorSet set = new AnimatorSet();
        // Animation timing: the background fades from transparent to black after a 300 ms
        // delay, ending at 1300 ms.
        ObjectAnimator anim1 = ObjectAnimator.ofObject( getWindow().getDecorView(), "backgroundColor",
                new ArgbEvaluator(), new Integer( Color.TRANSPARENT ), new Integer( Color.BLACK ) );
        anim1.setInterpolator( new DecelerateInterpolator() );
        anim1.setStartDelay( 300 );
        anim1.setDuration( 1000 );

        // The title colour goes from transparent to white; because of the after(anim1) below, it
        // runs from 1300 to 2300 ms.
        ObjectAnimator anim2 = ObjectAnimator.ofObject( (View) findViewById( R.id.intro_title ), "textColor",
            new ArgbEvaluator(), Color.TRANSPARENT, Color.WHITE ).setDuration( 1000 );

        // Given a single value, ofFloat animates translationY from the view's current value to
        // -50, lifting the title while it fades in.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat( findViewById( R.id.intro_title ), "translationY",
                -50 ).setDuration( 1000 );

        ObjectAnimator anim4 = ObjectAnimator.ofFloat( findViewById( R.id.intro_button ), "alpha",
                0, 1 ).setDuration( 1000 );

        set.play( anim1 );
        // The title fade and slide start together when the background fade ends. The button fade
        // starts when the title fade ends and runs from 2300 to 3300 ms.
        set.play( anim2 ).after( anim1 );
        set.play( anim3 ).with( anim2 );
        set.play( anim4 ).after( anim2 );
        set.start();

        // add the intro button logic
        findViewById( R.id.intro_button ).setOnClickListener( new IntroButtonListener() );

        // let the window extend past the screen edges
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
    }

    /**
     * Opens the system screen for setting a live wallpaper with this app's
     * BorderlightWallpaperService preselected, then shows the interstitial and swaps in the intro
     * fade transition. The outcome is picked up in onWindowFocusChanged when the user comes back.
     */
    class IntroButtonListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            Intent intent = new Intent( WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER );
            intent.putExtra( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName( MainActivity.this, BorderlightWallpaperService.class ) );
            MainActivity.this.startActivity( intent );
            mInterstitialAd.show();

            MainActivity.this.overridePendingTransition( R.anim.introfadein, R.anim.introfadeout );
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );

        // Runs each time the window regains focus, for example on return from the wallpaper
        // chooser; if the user has now set this app's wallpaper, the intro is replaced by the
        // settings screen.
        if( hasFocus && setupComplete ) {
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance( this );
            boolean bordersActive = (wallpaperManager.getWallpaperInfo() != null) &&
                    wallpaperManager.getWallpaperInfo().getPackageName().equals( getPackageName() );

            if( bordersActive ) {
                // activate settings if somethin' changed
                MainActivity.this.startActivity( new Intent( MainActivity.this, MainSettingsActivity.class ) );
                finish();
            }
        }
    }
}
