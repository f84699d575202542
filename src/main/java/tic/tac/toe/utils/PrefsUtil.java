/*
 * Static helpers that read and write the app's private "toe" preferences file. Every writer
 * commits its change synchronously. getPrefs returns that same file for callers that read it
 * directly.
 */
package tic.tac.toe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs =
                context.getSharedPreferences("toe", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs =
                context.getSharedPreferences("toe", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs =
                context.getSharedPreferences("toe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes to disk before returning, so the value is stored by the time the call
        // ends.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs =
                context.getSharedPreferences("toe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("toe", Context.MODE_PRIVATE);
    }

    /**
     * Keeps a comma-separated list of strings under one key and adds an item only if it is not
     * already there.
     */
    public static void addToStringList(Context context, String key, String newItem) {
        SharedPreferences prefs =
                context.getSharedPreferences("toe", Context.MODE_PRIVATE);
        String list = prefs.getString(key, "");
        // The check looks for the item anywhere in the whole string, so a substring of an existing
        // entry counts as present. For example, "a" is not added to ",ab".
        if (!list.contains(newItem)) {
            // Each item gets a leading comma, so adding "x" to an empty list stores ",x".
            list += ","+newItem;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, list);
            editor.commit();
        }
    }
}
