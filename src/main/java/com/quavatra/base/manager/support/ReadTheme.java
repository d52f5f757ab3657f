package com.quavatra.base.manager.support;

/**
 * One reader theme; theme is its index in ThemeManager.
 */
public class ReadTheme {
    public int theme;
}
