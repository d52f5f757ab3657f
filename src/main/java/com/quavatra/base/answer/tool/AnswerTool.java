/*
 * Saves and reads strings in the "rhythm_answer" shared preferences, opened lazily through
 * BaseApplication.applicationContext, so calls must follow the application's onCreate.
 */
package com.quavatra.base.answer.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavatra.base.BaseApplication;

public class AnswerTool {

	public static SharedPreferences sharedPreferences;

	public static void saveValue(String key, String value) {
		if (sharedPreferences == null)
			sharedPreferences = BaseApplication.applicationContext
					.getSharedPreferences("rhythm_answer", Context.MODE_MULTI_PROCESS);
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	public static String getValue(String key) {
		if (sharedPreferences == null)
			sharedPreferences = BaseApplication.applicationContext
					.getSharedPreferences("rhythm_answer", Context.MODE_MULTI_PROCESS);
		// A key never saved reads as an empty string.
		return sharedPreferences.getString(key, "");
	}
}
