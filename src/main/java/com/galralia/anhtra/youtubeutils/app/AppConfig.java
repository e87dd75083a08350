package com.galralia.anhtra.youtubeutils.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class AppConfig {
    private static final String PREFS_NAME = "youtubeutils";
    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The phone's discovery reply carries these two; nothing else sets them.
        if (!preferences.contains("guid")) {
            saveData("guid", UUID.randomUUID().toString());
        }
        if (!preferences.contains("vtd_model")) {
            saveData("vtd_model", Build.MODEL);
        }
    }

    // Android keeps one SharedPreferences per file and context, so each caller gets a light view of it.
    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public String getData(String key) {
        return preferences.getString(key, "");
    }

    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeData(String key) {
        preferences.edit().remove(key).apply();
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean("login", login).apply();
    }

    public String getType() {
        return getData("type");
    }
}
