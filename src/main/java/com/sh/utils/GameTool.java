package com.sh.utils;

import android.util.Log;

import com.sh.data.APPConfig;

/**
 * The game's log: each line goes to the Android log and is appended to game.log under
 * APPConfig.getAPP_logPath().
 */
public class GameTool {

    public static GameTool ins = new GameTool();

    public void Log(String text, int level) {
        String line = "[" + level + "] " + text;
        Log.i("GameTool", line);
        FileTool.writeFile(APPConfig.ins.getAPP_logPath() + "game.log", line + "\n", true);
    }

    public void printNativePath() {
        Log("internalStorage: " + APPConfig.internalStorage, 0);
        Log("externalStorage: " + APPConfig.externalStorage, 0);
        Log("preloadPath: " + APPConfig.ins.getAPP_preloadPath(), 0);
        Log("gameDir: " + APPConfig.ins.getAPP_gameDir(), 0);
        Log("logPath: " + APPConfig.ins.getAPP_logPath(), 0);
    }
}
