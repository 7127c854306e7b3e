package pl.solsano.cepe.utils;

import android.content.pm.ActivityInfo;

/**
 * Shared constants: a fixed orientation, an hourly API update period in seconds, and a scanner
 * request code.
 */
public class StaticValues {
    public static final int ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final int apiUpdateInSeconds = 3600;

    public static final int SCANNER_CODE = 41231;

}
