/*
 * Maps a theme index to an opaque background color, paints a view with it, and builds one
 * ReadTheme per color.
 */
package com.quavatra.base.manager;

import android.view.View;

import com.quavatra.base.manager.support.ReadTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader background themes: five day themes and the night theme (last).
 */
public class ThemeManager {

    public static final int NORMAL = 0;
    public static final int NIGHT = 5;

    private static final int[] BG_COLORS = {0xFFF5F1E8, 0xFFE9DCB8, 0xFFCCE8CF, 0xFFD6E3EE, 0xFFF3DDE0, 0xFF1C1C1E};

    public static int getBgColor(int theme) {
        // An index outside 0..5 falls back to NORMAL, so a saved value of 7 paints the first color
        // instead of throwing.
        return BG_COLORS[theme >= 0 && theme < BG_COLORS.length ? theme : NORMAL];
    }

    public static void setReaderTheme(int theme, View view) {
        // A null view is skipped.
        if (view != null) view.setBackgroundColor(getBgColor(theme));
    }

    public static List<ReadTheme> getReaderThemeData(int curTheme) {
        List<ReadTheme> list = new ArrayList<>();
        for (int i = 0; i < BG_COLORS.length; i++) {
            ReadTheme t = new ReadTheme();
            t.theme = i;
            list.add(t);
        }
        return list;
    }
}
