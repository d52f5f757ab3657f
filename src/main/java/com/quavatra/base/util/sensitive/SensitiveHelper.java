/*
 * Replaces each listed word in the text with one asterisk per character. The list is loaded from
 * resources on the first call and kept in a static field.
 */
package com.quavatra.base.util.sensitive;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.R;

/**
 * Masks the words of R.array.sensitive_words in user text with one '*' per character.
 */
public class SensitiveHelper {
    private static String[] words;

    public static String scanSensitiveWord(String text) {
        if (words == null) {
            words = BaseApplication.applicationContext.getResources().getStringArray(R.array.sensitive_words);
        }
        for (String word : words) {
            if (word.length() > 0 && text.contains(word)) {
                // A char array of the word's length starts as NULs, which all become '*', so "abc"
                // turns into "***".
                text = text.replace(word, new String(new char[word.length()]).replace('\0', '*'));
            }
        }
        return text;
    }
}
