package com.ixverix.read.utils;

import java.util.Locale;

/**
 * Number formatting for display.
 */
public class NumberUtils {

    /** A word count as text: "8600字", "12.3万字". */
    public static String numbeiOfWords(String count) {
        long words;
        try {
            words = Long.parseLong(count.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        if (words < 10000) {
            return words + "字";
        }
        return String.format(Locale.CHINA, "%.1f万字", words / 10000f);
    }
}
