package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine's native runtime. It renders nothing: the game view is a plain
 * placeholder that shows the game URL. The bridge keeps what native registers, which is what the
 * page can call (callFromPage), and what native sends to the page, in order (sent).
 */
public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();

    /** What native sent to the page, each as "<name> <value>". */
    public final List<String> sent = new ArrayList<>();

    public String gameUrl;

    public boolean running;

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        gameUrl = url;
        TextView placeholder = new TextView(activity);
        placeholder.setText(url);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        rootFrameLayout = new FrameLayout(activity);
        rootFrameLayout.setBackgroundColor(Color.rgb(20, 90, 40));
        rootFrameLayout.addView(placeholder);
        running = true;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String value) {
        sent.add(name + " " + value);
    }

    /** The page's side: calls what native registered under name; false when nothing is. */
    public boolean callFromPage(String name, String value) {
        INativePlayer.INativeInterface callback = externalInterfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(value);
        return true;
    }

    public void pause() {
        running = false;
    }

    /** Goes on with a game that was started. */
    public void resume() {
        running = gameUrl != null;
    }

    public void exitGame() {
        running = false;
        if (rootFrameLayout != null) {
            rootFrameLayout.removeAllViews();
        }
    }
}
