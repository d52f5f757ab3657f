package com.quavatra.base.util.sensitive;

/**
 * Tidies text from the server for display: HTML line breaks become newlines, other tags and
 * non-breaking spaces go, blank lines and the indentation around line breaks are dropped.
 */
public class TextFormat {
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ")
                .replaceAll("[ \\t\\u3000]*(\\r?\\n[\\s\\u3000]*)+", "\n")
                .trim();
    }
}
