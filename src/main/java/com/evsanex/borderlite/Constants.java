/*
 * Gathers shared string constants, mostly preference keys, as public static final fields that the
 * engine and settings screens import statically.
 */
package com.evsanex.borderlite;

/**
 * These are keys in the "com.evsanex.borderlite" preferences file, written by the settings screens
 * and read by the wallpaper engine. Changing a string value orphans any setting already stored
 * under it.
 */
public class Constants {
    public static final String PREF_RADIUS_TOP = "com.evsanex.borderlite.radiustop";
    public static final String PREF_RADIUS_BOTTOM = "com.evsanex.borderlite.radiusbottom";
    public static final String PREF_BORDER_SIZE = "com.evsanex.borderlite.bordersize";
    /**
     * Border width on the lock screen; the engine blends it toward PREF_BORDER_SIZE as the unlock
     * animation runs.
     */
    public static final String PREF_BORDER_SIZE_LOCKSCREEN = "com.evsanex.borderlite.bordersizelockscreen";
    /**
     * Holds half the notch width; the engine doubles it.
     */
    public static final String PREF_NOTCH_WIDTH = "com.evsanex.borderlite.notchwidth";
    public static final String PREF_NOTCH_HEIGHT = "com.evsanex.borderlite.notchheight";
    public static final String PREF_NOTCH_RADIUS_TOP = "com.evsanex.borderlite.notchradiustop";
    public static final String PREF_NOTCH_RADIUS_BOTTOM = "com.evsanex.borderlite.notchradiusbottom";
    /**
     * Percent from which the engine derives the shape of the notch's bottom corners by dividing by
     * 100.
     */
    public static final String PREF_NOTCH_FULLNESS_BOTTOM = "com.evsanex.borderlite.notchfullnessbottom";
    public static final String PREF_ENABLE_NOTCH = "com.evsanex.borderlite.enablenotch";
    public static final String PREF_ENABLE_IMAGE = "com.evsanex.borderlite.enableimage";
    /**
     * Higher values spin the border gradient faster, since the engine divides elapsed time by (21
     * - value)^1.3.
     */
    public static final String PREF_CYCLE_SPEED = "com.evsanex.borderlite.cyclespeed";
    /**
     * Percent; the engine turns 0 into full colour and 100 into grey.
     */
    public static final String PREF_IMAGE_DESATURATION_LOCKED = "com.evsanex.borderlite.imagedesaturationlocked";
    public static final String PREF_IMAGE_DESATURATION_UNLOCKED = "com.evsanex.borderlite.imagedesaturationunlocked";
    /**
     * Percent scale applied to the image's RGB channels.
     */
    public static final String PREF_IMAGE_VISIBILITY_LOCKED = "com.evsanex.borderlite.imagevisibilitylocked";
    public static final String PREF_IMAGE_VISIBILITY_UNLOCKED = "com.evsanex.borderlite.imagevisibilityunlocked";
    /**
     * A true value makes the engine reload the image and reset this flag to false.
     */
    public static final String PREF_HAS_NEW_IMAGE = "com.evsanex.borderlite.hasnewimage";
    public static final String BACKGROUND_IMAGE_FILENAME = "bg.png";
}
