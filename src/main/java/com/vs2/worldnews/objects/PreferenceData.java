/*
 * Static helpers that read and write booleans and ints in one private SharedPreferences file named
 * by PREFS_SETTINGS. Each call looks the file up again and writes with commit, which finishes the
 * write before returning. The getters return different defaults when a key is absent, so which
 * getter is used decides the result for a key that has never been stored.
 */
package com.vs2.worldnews.objects;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceData {
    public static final String PREFS_SETTINGS = "SettingsPreference";
    public static final String KEY_FIRST_LAUNCH = "ApplicationFirstLaunch";
    public static final String KEY_DOWNLOAD_PHOTOS = "DownloadPhotos";
    public static final String KEY_COUNTRY_ID_NEWS="countryIdNews";
    public static final String KEY_COUNTRY_ID_RADIO="countryIdRadio";

    /**
     * commit writes synchronously before it returns, so a getter called right after this one sees
     * the new value.
     */
    public static void setBooleanPref(String key, Context mContext,
                                      boolean status) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = mContext.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(key, status);
        editor.commit();
    }

    /**
     * Returns true when the key was never stored. Reading KEY_DOWNLOAD_PHOTOS through this method
     * therefore gives true, while getPhotoDownloadStatus gives false for the same absent key.
     */
    public static boolean getBooleanPref(String key, Context mContext) {
        SharedPreferences settings;
        boolean booleanPref;
        settings = mContext.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        booleanPref = settings.getBoolean(key, true);
        return booleanPref;
    }

    public static void setDownloadPhotosStatus(Context context, boolean isEnable) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean(KEY_DOWNLOAD_PHOTOS, isEnable);
        editor.commit();
    }

    /**
     * Defaults to false when nothing has been stored under KEY_DOWNLOAD_PHOTOS.
     */
    public static boolean getPhotoDownloadStatus(Context context) {
        SharedPreferences settings;
        boolean isEnable;
        settings = context.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);

        isEnable = settings.getBoolean(KEY_DOWNLOAD_PHOTOS, false);
        return isEnable;
    }

    public static void setIntPref(String key, Context mContext,
                                  int status) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = mContext.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt(key, status);
        editor.commit();
    }

    /**
     * Returns 40 when the key is absent, for example when KEY_COUNTRY_ID_NEWS has not been saved
     * yet.
     */
    public static int getIntPref(String key, Context mContext) {
        SharedPreferences settings;
        int intPref;
        settings = mContext.getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
        intPref = settings.getInt(key, 40);
        return intPref;
    }
}
