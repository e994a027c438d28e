/*
 * Loads the game's JSON configuration and derives storage paths from the activity's files
 * directory. It also compares a "baseVersion" field in the bundled and downloaded copies to decide
 * whether a newer app build is required. The shared instance ins is used throughout. init sets the
 * static storage roots that every path getter builds on. reload later merges a re-read downloaded
 * file over the active config. Typed getters and setters work on the active config and print JSON
 * errors instead of throwing; the ByBase getters read only the bundled copy.
 */
package com.sh.data;

import android.app.Activity;
import android.content.res.Resources;

import com.sh.utils.FileTool;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two configs: baseConfigJSON is always the bundled "game/config" asset; configJSON is the
 * downloaded file under the game dir when it exists and parses, otherwise that same asset. init
 * must run first, since every getter reads a field that is null until then.
 */
public class APPConfig {

    public static final String GAME_ID = "fugu";

    public static String internalStorage;

    public static String externalStorage;

    public static APPConfig ins = new APPConfig();

    public JSONObject configJSON;

    public JSONObject baseConfigJSON;

    /**
     * Set only when the downloaded config's baseVersion exceeds the bundled one; init clears it,
     * and reload can only set it.
     */
    private boolean isNeedLoadNewAPP = false;

    public void init(Activity mainAct) {
        internalStorage = mainAct.getFilesDir().getAbsolutePath();
        // Both roots sit under the app's files dir; "external" is just a subfolder there, so logs
        // end up in that same directory tree.
        externalStorage = internalStorage + "/external";
        Resources res = mainAct.getResources();
        // getAPP_gameDir builds on internalStorage, so this must come after the line that sets it.
        String configFile = getAPP_gameDir() + "/config";
        File cf = new File(configFile);
        String assetsConfigStr = FileTool.readAsset(res.getAssets(), "game/config");
        String configStr = assetsConfigStr;
        if (cf.exists()) {
            configStr = FileTool.readFile(configFile);
        }
        // Cleared before parsing, so a JSON failure below leaves the flag false.
        isNeedLoadNewAPP = false;
        try {
            baseConfigJSON = new JSONObject(assetsConfigStr);
            // A downloaded config that does not parse leaves the bundled one in use.
            configJSON = new JSONObject(assetsConfigStr);
            configJSON = new JSONObject(configStr);
            // A missing field falls back (bundled to 0, downloaded to the bundled value), so it
            // alone never flags an update; e.g. bundled 3 and downloaded 5 give true, while a
            // downloaded copy without the field compares 3 with 3 and stays false.
            int baseVersion = 0;
            if (baseConfigJSON.has("baseVersion")) {
                baseVersion = baseConfigJSON.getInt("baseVersion");
            }

            int _baseVersion = baseVersion;
            if (configJSON.has("baseVersion")) {
                _baseVersion = configJSON.getInt("baseVersion");
            }

            if (_baseVersion > baseVersion) {
                isNeedLoadNewAPP = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a downloaded file nothing changes. Keys in the new file win, and keys only in the
     * current config are carried over: current {a:1,b:2} and file {b:9} give {a:1,b:9}.
     */
    public void reload() {
        String configFile = getAPP_gameDir() + "/config";
        File cf = new File(configFile);
        if (cf.exists()) {
            String configStr = FileTool.readFile(configFile);
            try {
                JSONObject newConfigJSON = new JSONObject(configStr);
                Iterator<String> keys = configJSON.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!newConfigJSON.has(key)) {
                        newConfigJSON.put(key, configJSON.get(key));
                    }
                }

                // Swapped only after parsing and merging succeed, so an unparsable file keeps the
                // previous config.
                configJSON = newConfigJSON;

                int baseVersion = 0;
                if (baseConfigJSON.has("baseVersion")) {
                    baseVersion = baseConfigJSON.getInt("baseVersion");
                }

                int _baseVersion = baseVersion;
                if (configJSON.has("baseVersion")) {
                    _baseVersion = configJSON.getInt("baseVersion");
                }

                // Unlike init, nothing here clears the flag, so once set it stays set until the
                // next init.
                if (_baseVersion > baseVersion) {
                    isNeedLoadNewAPP = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAPP_preloadPath() {
        return internalStorage + "/" + APPConfig.GAME_ID + "/preloadPath/";
    }

    public String getAPP_logPath() {
        return externalStorage + "/" + APPConfig.GAME_ID + "/logs/";
    }

    public String getAPP_gameDir() {
        // Resolves to <files>/fugu/preloadPath/ followed by the directory form of the game URL
        // that getFileDirByUrl produces.
        return APPConfig.ins.getAPP_preloadPath() + APPConfig.ins.getFileDirByUrl(APPConfig.ins.getAPP_gameUrl());
    }

    public String getAPP_gameUrl() {
        return "http://tool.egret-labs.org/Weiduan/game/index.html";
    }

    public String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * A missing or mistyped key is printed and gives null here, or 0 or false in the typed
     * getters; the ByBase getters behave the same against the bundled config.
     */
    public String getString(String key) {
        String value = null;
        try {
            value = configJSON.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public int getInt(String key) {
        int value = 0;
        try {
            value = configJSON.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        try {
            value = configJSON.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Setters change only the in-memory config; a later reload keeps such a value only when the
     * file lacks that key.
     */
    public void setString(String key, String value) {
        try {
            configJSON.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setInt(String key, int value) {
        try {
            configJSON.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBoolean(String key, boolean value) {
        try {
            configJSON.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJSON2Str() {
        return configJSON.toString();
    }

    public int getIntByBase(String key) {
        int value = 0;
        try {
            value = baseConfigJSON.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getStringByBase(String key) {
        String value = null;
        try {
            value = baseConfigJSON.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBooleanByBase(String key) {
        boolean value = false;
        try {
            value = baseConfigJSON.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reflects the last init or reload.
     */
    public boolean getIsNeedLoadNewAPP() {
        return isNeedLoadNewAPP;
    }
}
