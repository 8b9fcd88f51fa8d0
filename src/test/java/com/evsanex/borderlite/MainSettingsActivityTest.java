/*
 * Tests MainSettingsActivity's sliders, switches, links, and its copy and import of settings.
 * @Before presets the defaults, then stores bottom radius 123 so a restored value can be told from
 * a default one. pickable and png are shared with the other tests: they put a PNG, or any bytes,
 * behind a content Uri on the shadow ContentResolver to imitate a picker result. The clipboard
 * helpers read and write the same system clipboard that the copy and import links use.
 */
package com.evsanex.borderlite;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MainSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences( "com.evsanex.borderlite", Context.MODE_PRIVATE );
    private MainSettingsActivity activity;

    @Before
    public void presetAndOpen() {
        // The settings screen is reached through the intro, which presets the defaults.
        Robolectric.buildActivity( MainActivity.class ).setup();
        // 123 differs from the default, so it proves that sliders show stored values and that an
        // import restores them.
        prefs.edit().putInt( Constants.PREF_RADIUS_BOTTOM, 123 ).commit();
        activity = Robolectric.buildActivity( MainSettingsActivity.class ).setup().get();
    }

    /** A content Uri the picker could return, holding a PNG of one colour, or other bytes. */
    static Uri pickable( Application app, String name, byte[] content ) {
        // No provider serves this Uri. registerInputStream makes openInputStream on it return the
        // given bytes.
        Uri uri = Uri.parse( "content://test.images/" + name );
        shadowOf( app.getContentResolver() ).registerInputStream( uri, new ByteArrayInputStream( content ) );
        return uri;
    }

    static byte[] png( int width, int height, int color ) {
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        // eraseColor fills every pixel, so any sample of the decoded image gives this colour.
        bitmap.eraseColor( color );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        return out.toByteArray();
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService( Context.CLIPBOARD_SERVICE );
        // Throws when the clipboard holds no clip, so it is called only after a copy.
        return clipboard.getPrimaryClip().getItemAt( 0 ).getText().toString();
    }

    private void setClipboard( String text ) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService( Context.CLIPBOARD_SERVICE );
        clipboard.setPrimaryClip( ClipData.newPlainText( "test", text ) );
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next activity
     * started.
     */
    private String startedClass() {
        return shadowOf( activity ).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void slidersSwitchAndLinksWork() {
        SeekBar speed = activity.findViewById( R.id.seekBarSpeed );
        SeekBar radiusBottom = activity.findViewById( R.id.seekBarRadiusBottom );
        // Speed 10 and top radius 96 come from the defaults; bottom radius 123 comes from @Before.
        assertEquals( 10, speed.getProgress() );
        assertEquals( 123, radiusBottom.getProgress() );
        assertEquals( 96, ( (SeekBar) activity.findViewById( R.id.seekBarRadiusTop ) ).getProgress() );
        ( (SeekBar) activity.findViewById( R.id.seekBarBorderSizeLockscreen ) ).setProgress( 7 );
        speed.setProgress( 15 );
        assertEquals( 7, prefs.getInt( Constants.PREF_BORDER_SIZE_LOCKSCREEN, 0 ) );
        assertEquals( 15, prefs.getInt( Constants.PREF_CYCLE_SPEED, 0 ) );

        Switch notch = activity.findViewById( R.id.switchNotch );
        assertTrue( notch.isChecked() );
        // The click toggles the switch, and its listener writes false. getBoolean's default of
        // true makes a missing key fail the check.
        notch.performClick();
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_NOTCH, true ) );

        activity.findViewById( R.id.showNotchSettings ).performClick();
        assertEquals( NotchSettingsActivity.class.getName(), startedClass() );
        activity.findViewById( R.id.showImageSettings ).performClick();
        assertEquals( ImageSettingsActivity.class.getName(), startedClass() );
    }

    @Test
    public void imageSwitchPicksAnImageFirst() {
        Switch image = activity.findViewById( R.id.switchImage );
        // With no image stored, the switch doesn't turn on. It shows a toast and starts a
        // GET_CONTENT chooser instead.
        image.performClick();
        assertEquals( "Please select an image first.", ShadowToast.getTextOfLatestToast() );
        Intent chooser = shadowOf( activity ).getNextStartedActivityForResult().intent;
        assertEquals( Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra( Intent.EXTRA_INTENT ).getAction() );
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, true ) );

        // Cancelled, then a file that is no image: the image stays off.
        activity.onActivityResult( MainSettingsActivity.PICK_IMAGE, Activity.RESULT_CANCELED, null );
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, true ) );
        Intent text = new Intent().setData( pickable( app, "notes.txt", "not an image".getBytes() ) );
        // These bytes don't decode, so importFile throws before writing anything. The flag stays
        // off and hasImage stays false.
        activity.onActivityResult( MainSettingsActivity.PICK_IMAGE, Activity.RESULT_OK, text );
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, true ) );
        assertFalse( new ImageProvider().hasImage( app ) );

        Intent picked = new Intent().setData( pickable( app, "red.png", png( 40, 20, Color.RED ) ) );
        activity.onActivityResult( MainSettingsActivity.PICK_IMAGE, Activity.RESULT_OK, picked );
        assertTrue( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, false ) );
        assertNotNull( new ImageProvider().getImage( app ) );

        // With an image stored, the switch turns it off and on directly.
        image.performClick();
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, true ) );
        image.performClick();
        assertTrue( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, false ) );
    }

    @Test
    public void copiedSettingsImportBackWhole() {
        // Without a stored image, the imported image flag stays off.
        prefs.edit().putBoolean( Constants.PREF_ENABLE_IMAGE, true ).commit();
        activity.findViewById( R.id.copySettings ).performClick();
        assertEquals( "Settings copied to clipboard!", ShadowToast.getTextOfLatestToast() );
        String copied = clipboardText();
        // Copied settings are wrapped in square brackets, which the import looks for.
        assertTrue( copied.startsWith( "[" ) && copied.endsWith( "]" ) );

        // Everything is cleared first, so each value checked afterwards must come from the import.
        prefs.edit().clear().commit();
        activity.findViewById( R.id.importSettings ).performClick();
        assertEquals( "Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast() );
        assertEquals( 123, prefs.getInt( Constants.PREF_RADIUS_BOTTOM, 0 ) );
        assertEquals( 158, prefs.getInt( Constants.PREF_NOTCH_WIDTH, 0 ) );
        assertEquals( 40, prefs.getInt( Constants.PREF_IMAGE_VISIBILITY_UNLOCKED, 0 ) );
        assertTrue( prefs.getBoolean( Constants.PREF_ENABLE_NOTCH, false ) );
        // The image flag was copied as true but is imported as false, because no image file
        // exists.
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_IMAGE, false ) );
        // After a successful import the activity starts a fresh MainSettingsActivity and finishes
        // itself.
        assertTrue( activity.isFinishing() );
        assertEquals( MainSettingsActivity.class.getName(), startedClass() );
    }

    @Test
    public void oldFormatImports() throws Exception {
        // The older format is a serialized HashMap, Base64-encoded after the BORDERLIGHT_SET
        // prefix.
        HashMap<String, Object> map = new HashMap<>();
        map.put( Constants.PREF_BORDER_SIZE, 33 );
        map.put( Constants.PREF_ENABLE_NOTCH, false );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try ( ObjectOutputStream out = new ObjectOutputStream( bytes ) ) {
            out.writeObject( map );
        }
        // Base64.DEFAULT may wrap its output onto several lines, and the import still reads it.
        setClipboard( "BORDERLIGHT_SET" + Base64.encodeToString( bytes.toByteArray(), Base64.DEFAULT ) );

        activity.findViewById( R.id.importSettings ).performClick();
        assertEquals( "Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast() );
        assertEquals( 33, prefs.getInt( Constants.PREF_BORDER_SIZE, 0 ) );
        assertFalse( prefs.getBoolean( Constants.PREF_ENABLE_NOTCH, true ) );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void otherClipboardTextIsRefused() {
        TextView importLink = activity.findViewById( R.id.importSettings );
        // Text with neither format's marker gets the not-settings toast.
        setClipboard( "hello" );
        importLink.performClick();
        assertEquals( "Clipboard does not contain Borderlight settings!", ShadowToast.getTextOfLatestToast() );

        // Text with either marker that then can't be read gets the failure toast instead.
        setClipboard( "[bm90IGd6aXA=]" );
        importLink.performClick();
        assertEquals( "Failed to import settings!", ShadowToast.getTextOfLatestToast() );
        setClipboard( "BORDERLIGHT_SETbm90IGEgbWFw" );
        importLink.performClick();
        assertEquals( "Failed to import settings!", ShadowToast.getTextOfLatestToast() );

        // Refused and failed imports leave the stored values alone and don't restart the activity.
        assertEquals( 20, prefs.getInt( Constants.PREF_BORDER_SIZE, 0 ) );
        assertEquals( 123, prefs.getInt( Constants.PREF_RADIUS_BOTTOM, 0 ) );
        assertFalse( activity.isFinishing() );
    }
}
