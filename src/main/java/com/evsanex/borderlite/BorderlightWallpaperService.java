/*
 * Renders a live wallpaper that strokes a rounded-rectangle outline just inside the screen edge,
 * optionally with a top notch, using a rotating blue-red-green sweep gradient, paints everything
 * outside that outline black, and can show a centred background image underneath. Each engine
 * redraws by re-posting a draw task to its Handler for as long as it is visible. Surface changes
 * set up the paints and geometry and register a preferences listener, which rebuilds the outline
 * or reloads the image when settings change. Border width and image tone are blended between
 * locked and unlocked settings, using keyguard state sampled on every frame.
 */
package com.evsanex.borderlite;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import static com.evsanex.borderlite.Constants.*;

public class BorderlightWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        // Each call makes a fresh engine with its own handler, paints and timing state.
        return new BorderlightWallpaperEngine();
    }

    /**
     * Keeps all geometry in portrait coordinates: in landscape the surface dimensions are swapped
     * and the canvas is rotated at draw time.
     */
    private class BorderlightWallpaperEngine extends Engine {
        /**
         * Pause after becoming visible before the border starts growing; draw subtracts it from
         * the elapsed time.
         */
        private static final int ANIMATION_DELAY_MILLIS = 300;
        /**
         * Length of the overshooting grow-in of the border that follows the delay.
         */
        private static final int ANIMATION_MILLIS = 1000;
        /**
         * Time for border width and image tone to move from their locked to their unlocked values.
         */
        private static final int UNLOCK_ANIMATION_MILLIS = 500;
        private static final int UNLOCK_ANIMATION_FAST_MILLIS = 120; /* if unlocked within 200 milliseconds */
        private Handler handler;
        private SurfaceHolder holder;
        private Paint borderPaint;
        private Paint blackFillPaint;
        private Path path;
        private Path invPath;
        /**
         * True in landscape; it suppresses the notch and turns on the -90 degree canvas rotation.
         */
        private boolean rotated;
        private int surfaceWidth;
        private int surfaceHeight;
        private boolean visible;
        private Runnable drawWallpaper;
        private Paint imagePaint;
        private Bitmap backgroundImage;
        /**
         * Held in a field because SharedPreferences keeps registered listeners only weakly, so an
         * unreferenced listener could be collected and stop receiving changes.
         */
        private OnSharedPreferenceChangeListener listener;
        private SharedPreferences prefs;
        /**
         * System.nanoTime() at the moment the wallpaper last became visible; the grow-in and
         * gradient rotation are timed from here.
         */
        private long showTime;
        /**
         * System.nanoTime() of the last locked-to-unlocked transition, or 0 when the wallpaper was
         * shown already unlocked.
         */
        private long unlockTime;
        private boolean unlockedInstantly;
        private boolean locked;
        private ColorMatrixColorFilter colorFilter;
        private ColorMatrix cm;
        /**
         * Scales RGB by the image visibility; alpha stays at 1.
         */
        private ColorMatrix darken;
        private SweepGradient grad;

        public BorderlightWallpaperEngine() {
            drawWallpaper = new DrawRunnable();
            // A Handler made without a Looper binds to the constructing thread's looper, so every
            // posted draw runs on that thread.
            handler = new Handler();
            showTime = 0;
            unlockTime = 0;
        }

        @Nullable
        @Override
        @RequiresApi(api = Build.VERSION_CODES.O_MR1)
        public WallpaperColors onComputeColors() {
            // Colours come from the app icon resource rather than from the rendered frame.
            return WallpaperColors.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            this.holder = surfaceHolder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Swapping in landscape keeps surfaceWidth as the portrait width; a 1920x1080
            // landscape surface gives surfaceWidth 1080 and surfaceHeight 1920.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                surfaceWidth = height;
                surfaceHeight = width;
                rotated = true;
            } else {
                surfaceWidth = width;
                surfaceHeight = height;
                rotated = false;
            }

            blackFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blackFillPaint.setStyle(Style.FILL);
            blackFillPaint.setColor(Color.BLACK);

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Style.STROKE);
            borderPaint.setColor(Color.WHITE);

            imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);

            cm = new ColorMatrix();
            darken = new ColorMatrix();
            // darken is still the identity here, so the initial filter leaves the image unchanged
            // until draw sets real values.
            cm.postConcat(darken);
            colorFilter = new ColorMatrixColorFilter(cm);
            imagePaint.setColorFilter(colorFilter);

            // Centred on the portrait centre; repeating blue as the last colour keeps the wheel
            // seamless where 360 degrees meets 0.
            grad = new SweepGradient(surfaceWidth / 2, surfaceHeight / 2, new int[]{Color.BLUE, Color.RED, Color.GREEN, Color.BLUE}, null);
            borderPaint.setShader(grad);

            prefs = getSharedPreferences("com.evsanex.borderlite", MODE_PRIVATE);

            listener = new PreferenceChangeListener();

            prefs.registerOnSharedPreferenceChangeListener(listener);

            // Outline and image must exist before the first draw, which onVisibilityChanged can
            // post.
            makePath();
            updateBackgroundImage();
        }

        private void makePath() {
            int radiusTop = prefs.getInt(PREF_RADIUS_TOP, 0);
            int radiusBottom = prefs.getInt(PREF_RADIUS_BOTTOM, 0);
            int notchHeight = prefs.getInt(PREF_NOTCH_HEIGHT, 0);
            // The stored value is half the notch width, so 100 gives 200 pixels between the
            // notch's vertical walls.
            int notchWidth = 2 * prefs.getInt(PREF_NOTCH_WIDTH, 0);

            int notchRadiusTop = prefs.getInt(PREF_NOTCH_RADIUS_TOP, 0);
            int notchRadiusBottom = prefs.getInt(PREF_NOTCH_RADIUS_BOTTOM, 0);
            float notchFullness = prefs.getInt(PREF_NOTCH_FULLNESS_BOTTOM, 0) / 100.f;

            // One extra pixel per side puts the outline at x = -1 and x = surfaceWidth + 1
            // (likewise vertically), just beyond the visible surface.
            float width = surfaceWidth + 2, height = surfaceHeight + 2;
            float topLength = width - (radiusTop * 2);
            // Straight top run on each side of the notch; surfaceWidth 1080 and radiusTop 40 give
            // topLength 1002, and a notch of 200 leaves 401 per side.
            float notchSideLength = (topLength - notchWidth) / 2;

            // Moves the control point of both bottom notch curves: fullness 1 gives offset 0 and
            // an ordinary rounded corner, 0.5 puts the control point on the chord for a straight
            // chamfer, and 0 mirrors it across the chord.
            float offset = (1 - notchFullness) * notchRadiusBottom;

            path = new Path();

            // Starts at the right edge radiusTop - 1 down, so the first curve ends exactly on the
            // top line y = -1; the outline then runs left along the top, down the left side, right
            // along the bottom and back up.
            path.moveTo(width - 1, radiusTop - 1);

            path.rQuadTo(0.f, -radiusTop, -radiusTop, -radiusTop);
            // The notch is only drawn in portrait, where the path's top edge is the physical top.
            if (!rotated && prefs.getBoolean(PREF_ENABLE_NOTCH, false)) {
                // Each outer run is sideLength minus the notch's top radius, so with its curve it
                // covers exactly sideLength; the walls plus both radii descend notchHeight in
                // total.
                path.rLineTo(notchRadiusTop - notchSideLength, 0.f);
                path.rQuadTo(-notchRadiusTop, 0.f, -notchRadiusTop, notchRadiusTop);

                path.rLineTo(0.f, notchHeight - notchRadiusTop - notchRadiusBottom);
                path.rQuadTo(-offset, notchRadiusBottom - offset, -notchRadiusBottom, notchRadiusBottom);

                path.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0.f);
                path.rQuadTo(offset - notchRadiusBottom, -offset, -notchRadiusBottom, -notchRadiusBottom);

                path.rLineTo(0.f, -notchHeight + notchRadiusTop + notchRadiusBottom);
                path.rQuadTo(0.f, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
                path.rLineTo(notchRadiusTop - notchSideLength, 0.f);
            } else {
                path.rLineTo(-topLength, 0.f);
            }
            path.rQuadTo(-radiusTop, 0.f, -radiusTop, radiusTop);

            // Vertical runs exclude both corner radii; surfaceHeight 2000 with radii 40 and 60
            // gives 2002 - 100 = 1902.
            path.rLineTo(0.f, height - (radiusTop + radiusBottom));
            path.rQuadTo(0.f, radiusBottom, radiusBottom, radiusBottom);
            path.rLineTo(width - (radiusBottom + radiusBottom), 0.f);
            path.rQuadTo(radiusBottom, 0.f, radiusBottom, -radiusBottom);

            path.rLineTo(0.f, -(height - (radiusTop + radiusBottom)));

            path.close();

            // Inverse even-odd fill covers everything outside the outline, so painting it black
            // after the stroke hides the stroke's outer half and whatever lies beyond the rounded
            // corners and notch.
            invPath = new Path(path);
            invPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        /**
         * Linear blend: f = 0 gives a, f = 1 gives b; lerp(20, 40, 0.25) is 25.
         */
        private float lerp(float a, float b, float f) {
            return (b - a) * f + a;
        }

        /**
         * Draws one frame and re-posts itself, so frames run back to back while visible; once
         * visible is false it returns without posting and the loop ends.
         */
        private void draw() {
            if (visible) {
                // Refreshing lock state first lets unlockProgress see an unlock on this very
                // frame.
                updateLockState();
                Canvas canvas = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    canvas = holder.getSurface().lockHardwareCanvas();
                } else {
                    canvas = holder.getSurface().lockCanvas(null);
                }
                // Rotating by -90 and shifting down by surfaceWidth maps portrait (x, y) to canvas
                // (y, surfaceWidth - x); portrait top-left (0, 0) lands at the landscape
                // bottom-left.
                if (rotated) {
                    Matrix m = new Matrix();
                    m.preRotate(-90.f);
                    m.postTranslate(0.f, surfaceWidth);
                    canvas.setMatrix(m);
                }

                // This is the time in milliseconds since showTime plus the 300 ms delay. It stays
                // negative during the delay.
                int showTimeMillis = (int) ((System.nanoTime() - (showTime + ANIMATION_DELAY_MILLIS * 1000000)) / 1000000);

                // Clamping to 0..1000 holds the grow-in at 0 during the delay and at its end value
                // after one second.
                int time = Math.max(Math.min(showTimeMillis, ANIMATION_MILLIS), 0);

                float borderSizeLocked = prefs.getInt(PREF_BORDER_SIZE_LOCKSCREEN, 20);
                float borderSizeUnlocked = prefs.getInt(PREF_BORDER_SIZE, 20);
                float borderSize = lerp(borderSizeLocked, borderSizeUnlocked, unlockProgress());
                // OvershootInterpolator passes 1 before settling at exactly 1, so the border
                // briefly swells past its target width; at time 0 the factor is 0.
                borderSize *= new OvershootInterpolator().getInterpolation(time / (float) ANIMATION_MILLIS);

                // Wipes the previous frame before the image, border and mask are layered again.
                canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

                if (backgroundImage != null && prefs.getBoolean(PREF_ENABLE_IMAGE, false)) {
                    // Centres the image on the portrait surface; an image larger than the surface
                    // gets negative offsets and is cropped evenly on both sides.
                    float x = (surfaceWidth - backgroundImage.getWidth()) / 2;
                    float y = (surfaceHeight - backgroundImage.getHeight()) / 2;

                    // The slider percent is inverted into a saturation factor: 50 gives 0.5, 100
                    // gives 0 (grey), 0 keeps full colour.
                    float desaturationLocked = 1 - (prefs.getInt(PREF_IMAGE_DESATURATION_LOCKED, 50) / 100.f);
                    float desaturationUnlocked = 1 - (prefs.getInt(PREF_IMAGE_DESATURATION_UNLOCKED, 50) / 100.f);
                    float imageVisibilityLocked = prefs.getInt(PREF_IMAGE_VISIBILITY_LOCKED, 50) / 100.f;
                    float imageVisibilityUnlocked = prefs.getInt(PREF_IMAGE_VISIBILITY_UNLOCKED, 50) / 100.f;
                    float imageVisibility = lerp(imageVisibilityLocked, imageVisibilityUnlocked, unlockProgress());
                    // setSaturation overwrites cm, so the frame's matrix starts from saturation
                    // before the darken scale is appended.
                    cm.setSaturation(lerp(desaturationLocked, desaturationUnlocked, unlockProgress()));

                    darken.setScale(imageVisibility, imageVisibility, imageVisibility, 1.f);
                    cm.postConcat(new ColorMatrix(darken));
                    imagePaint.setColorFilter(new ColorMatrixColorFilter(cm));

                    canvas.drawBitmap(backgroundImage, x, y, imagePaint);
                }

                // Degrees grow with elapsed milliseconds divided by (21 - speed)^1.3; speed 10
                // divides by about 22.6, roughly 44 degrees per second, and speed 20 divides by 1.
                double angle = showTimeMillis / Math.pow((21 - prefs.getInt(PREF_CYCLE_SPEED, 10)), 1.3);
                Matrix gradMatrix = new Matrix();
                gradMatrix.preRotate((float) angle, surfaceWidth / 2, surfaceHeight / 2);
                grad.setLocalMatrix(gradMatrix);

                borderPaint.setStrokeWidth(borderSize);
                // Skips the stroke while its width is effectively zero, as during the start delay;
                // the black mask is drawn regardless.
                if (borderSize > 0.001f)
                    canvas.drawPath(path, borderPaint);
                canvas.drawPath(invPath, blackFillPaint);

                holder.getSurface().unlockCanvasAndPost(canvas);
                handler.post(drawWallpaper);
            }
        }

        /**
         * draw skips the image whenever this bitmap is null.
         */
        private void updateBackgroundImage() {
            ImageProvider imageProvider = new ImageProvider();
            backgroundImage = imageProvider.getImage(getApplicationContext());
        }

        /**
         * Returns 0 while locked, 1 when the wallpaper appeared already unlocked, otherwise
         * elapsed time since unlock over the animation length, capped at 1; an unlock 1 s after
         * showing, 250 ms ago, gives 250 / 500 = 0.5, while an unlock 100 ms after showing uses
         * the 120 ms length.
         */
        private float unlockProgress() {
            if (locked) {
                return 0.f;
            } else if (unlockedInstantly) {
                return 1.f;
            } else {
                if (unlockTime - showTime < 200000000) { /* use the fast animation if unlocked within 200 millis of showing */
                    return Math.min(1.f, (System.nanoTime() - unlockTime) / 1000000 / (float) UNLOCK_ANIMATION_FAST_MILLIS);
                } else {
                    return Math.min(1.f, (System.nanoTime() - unlockTime) / 1000000 / (float) UNLOCK_ANIMATION_MILLIS);
                }
            }
        }

        @SuppressLint("WrongConstant")
        private void updateLockState() {
            KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode())
                locked = true;
            else if (locked) {
                locked = false;
                unlockTime = System.nanoTime();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;

            if (visible) {
                // Restarting the clock here replays the grow-in each time the wallpaper returns to
                // view.
                showTime = System.nanoTime();
                updateLockState();
                // The flag is true exactly when the wallpaper appears already unlocked.
                unlockedInstantly = !locked;
                if (unlockedInstantly)
                    unlockTime = 0;
                handler.post(drawWallpaper);
            } else {
                // Drops any pending frame so the loop stops while hidden.
                handler.removeCallbacks(drawWallpaper);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes the pending frame so no draw runs after the engine is gone.
            handler.removeCallbacks(drawWallpaper);
        }

        /**
         * Only geometry keys need work here; border sizes, cycle speed and image tone are read by
         * draw on every frame.
         */
        class PreferenceChangeListener implements OnSharedPreferenceChangeListener {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(PREF_ENABLE_NOTCH) ||
                        key.equals(PREF_RADIUS_TOP) || key.equals(PREF_RADIUS_BOTTOM) ||
                        key.equals(PREF_NOTCH_WIDTH) || key.equals(PREF_NOTCH_HEIGHT) ||
                        key.equals(PREF_NOTCH_RADIUS_TOP) || key.equals(PREF_NOTCH_RADIUS_BOTTOM) ||
                        key.equals(PREF_NOTCH_FULLNESS_BOTTOM)) {
                    synchronized (this) {
                        makePath();
                    }
                } else if (key.equals(PREF_HAS_NEW_IMAGE)) {
                    if (prefs.getBoolean(PREF_HAS_NEW_IMAGE, false)) {
                        // Clearing the flag fires this listener again for the same key, which then
                        // reads false and stops, so the image reloads once per true write.
                        prefs.edit().putBoolean(PREF_HAS_NEW_IMAGE, false).apply();
                        updateBackgroundImage();
                    }
                }
            }
        }

        /**
         * A single kept instance lets removeCallbacks find and cancel the posted frame.
         */
        class DrawRunnable implements Runnable {
            @Override
            public void run() {
                draw();
            }
        }
    }
}
