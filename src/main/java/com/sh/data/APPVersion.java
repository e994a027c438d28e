package com.sh.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's versions: loads APPConfig, and keeps the in-game version that the page last asked
 * for, which the game URL carries at the next sign-in ("" until one is saved).
 */
public class APPVersion {

    public static APPVersion ins = new APPVersion();

    private static final String KEY_INGAME_VERSION = "ingameVersion";

    private SharedPreferences prefs;

    private String ingameVersion = "";

    public void init(Activity mainAct) {
        APPConfig.ins.init(mainAct);
        prefs = mainAct.getSharedPreferences("version", Context.MODE_PRIVATE);
        ingameVersion = prefs.getString(KEY_INGAME_VERSION, "");
    }

    public String getIngameVersion() {
        return ingameVersion;
    }

    /** Saves the in-game version; null clears it. */
    public void setIngameVersion(String version) {
        ingameVersion = version == null ? "" : version;
        prefs.edit().putString(KEY_INGAME_VERSION, ingameVersion).apply();
    }
}
