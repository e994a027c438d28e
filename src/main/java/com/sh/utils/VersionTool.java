/*
 * Serves the page's version requests. handleRemoteVersion fetches the remote config on the common
 * ForkJoinPool and posts the outcome to the main looper, where APPConfig is reloaded, or
 * MessageManager.updateState is cleared, before ResVersionFinish is sent. The other two methods
 * rewrite the in-game version that APPVersion saves; clearAllVersion empties the preload folder
 * first. APPConfig must be initialised before any call, since every URL and path comes from it.
 */
package com.sh.utils;

import android.os.Handler;
import android.os.Looper;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ForkJoinPool;

/**
 * The game's versions: the remote config beside the game page, the in-game version, and the
 * files under the preload path.
 */
public class VersionTool {

    public static VersionTool ins = new VersionTool();

    /**
     * Downloads "config" from the game URL's folder into the game dir off the UI thread, then on
     * the UI thread reloads APPConfig and replies ResVersionFinish. A failed download sets
     * MessageManager.updateState to false and still replies.
     */
    public void handleRemoteVersion(final String version) {
        String gameUrl = APPConfig.ins.getAPP_gameUrl();
        final String configUrl = gameUrl.substring(0, gameUrl.lastIndexOf('/') + 1) + "config";
        final String configFile = APPConfig.ins.getAPP_gameDir() + "/config";
        final Handler handler = new Handler(Looper.getMainLooper());
        // The download blocks, so it runs on the pool; the main-looper handler brings its result
        // back to the UI thread.
        ForkJoinPool.commonPool().execute(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(configUrl, configFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            APPConfig.ins.reload();
                        } else {
                            MessageManager.ins.updateState = false;
                        }
                        // Sent on success and on failure alike, so the page always gets its reply,
                        // carrying the version it asked with.
                        MessageManager.ins.sendMsg("ResVersionFinish", version);
                    }
                });
            }
        });
    }

    /**
     * True only for a 200 answer whose body was fully written; any other status, an I/O error or a
     * ten-second timeout gives false.
     */
    private boolean download(String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GameTool.ins.Log("Config download failed: " + url + " " + connection.getResponseCode(), 0);
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read before the file is opened, so a read that fails leaves
                // the earlier config on disk untouched.
                return FileTool.writeFile(path, FileTool.readStream(in), false);
            }
        } catch (IOException e) {
            GameTool.ins.Log("Config download failed: " + url + " " + e, 0);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void handleInGameVerion(String version) {
        APPVersion.ins.setIngameVersion(version);
    }

    public void clearAllVersion() {
        FileTool.deleteUnder(new File(APPConfig.ins.getAPP_preloadPath()));
        APPVersion.ins.setIngameVersion("");
    }
}
