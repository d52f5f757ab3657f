/*
 * Reads and writes reader preferences through the shared SharedPreferencesUtil instance, returning
 * a fixed default for any key never saved. SharedPreferencesUtil.init() must have run before any
 * getter or saver is called, because prefs() returns its instance without a null check. Values are
 * stored as given, with no range check.
 */
package com.quavatra.base.manager;

import android.content.res.Resources;

/**
 * Saved reader settings: font size (px), brightness (0..100), day theme, auto brightness and
 * volume-key paging.
 */
public class SettingManager {

    private static final String FONT_SIZE = "readFontSize";
    private static final String BRIGHTNESS = "readBrightness";
    private static final String THEME = "readTheme";
    private static final String AUTO_BRIGHTNESS = "autoBrightness";
    private static final String VOLUME_FLIP = "volumeFlip";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile SettingManager instance;

    public static SettingManager getInstance() {
        if (instance == null) {
            synchronized (SettingManager.class) {
                if (instance == null) instance = new SettingManager();
            }
        }
        return instance;
    }

    private SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /** Defaults to 18 dp. */
    public int getReadFontSize() {
        // Converts 18 dp to pixels with the system display density, rounding half up: at density
        // 2.75, 18 × 2.75 + 0.5 = 50.
        return prefs().getInt(FONT_SIZE, (int) (18 * Resources.getSystem().getDisplayMetrics().density + 0.5f));
    }

    public void saveFontSize(int px) {
        prefs().putInt(FONT_SIZE, px);
    }

    public int getReadBrightness() {
        return prefs().getInt(BRIGHTNESS, 50);
    }

    public void saveReadBrightness(int percent) {
        prefs().putInt(BRIGHTNESS, percent);
    }

    public int getReadTheme() {
        return prefs().getInt(THEME, ThemeManager.NORMAL);
    }

    public void saveReadTheme(int theme) {
        prefs().putInt(THEME, theme);
    }

    public boolean isAutoBrightness() {
        return prefs().getBoolean(AUTO_BRIGHTNESS, false);
    }

    public void saveAutoBrightness(boolean enable) {
        prefs().putBoolean(AUTO_BRIGHTNESS, enable);
    }

    public boolean isVolumeFlipEnable() {
        // Volume-key paging is on until the user saves otherwise.
        return prefs().getBoolean(VOLUME_FLIP, true);
    }

    public void saveVolumeFlipEnable(boolean enable) {
        prefs().putBoolean(VOLUME_FLIP, enable);
    }
}
