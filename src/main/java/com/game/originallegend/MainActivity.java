/*
 * Hosts the game screen. Creation sets up a landscape, full-screen window that keeps the screen
 * on, shows a tappable login background, and configures an Egret native player. It then hands
 * itself to SDKUtil, which starts the platform SDK. After a successful login, SDKUtil calls
 * getCutoutInfor to fill the four margin fields, starts the engine, and calls
 * setExternalInterfaces. The game's "ReqGetUserName" request is answered with those margins, and
 * an orientation listener is started. Lifecycle callbacks forward to TGPlatform, and pause or
 * resume the engine.
 */
package com.game.originallegend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.MessageDialog;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import ru.threeguns.engine.TGPlatform;

public class MainActivity extends Activity implements View.OnClickListener {
    public final String TAG = "MainActivity";
    /**
     * Created in onCreate, then started by SDKUtil with the game URL after login; onPause and
     * onResume pause and resume it.
     */
    public EgretNativeAndroid nativeAndroid;

    /**
     * Root of the launcher layout; a tap reaches onClick, which starts SDK login.
     */
    private RelativeLayout btnLogin;
    /**
     * Created at most once, on the game's first "ReqGetUserName" request, and disabled in
     * onDestroy.
     */
    public OrientationEventListener myOrientation;
    /**
     * Safe-area margins in pixels, filled by getCutoutInfor; the top one is public because SDKUtil
     * puts it in the game URL as safeTop.
     */
    public int screenTopMargin = 0;
    private int screenBottomMargin = 0;
    private int screenleftMargin = 0;
    private int screenrightMargin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The background stays until SDKUtil replaces the content with the engine's view; onResume
        // checks for its id to decide whether the engine may run.
        showLoginBg();

        //获取版本，初始化消息弹窗
        APPVersion.ins.init(this);
        // Gets the application context rather than the activity.
        MessageDialog.ins.init(this.getApplicationContext());

        nativeAndroid = new EgretNativeAndroid(this);

        // On failure this returns before SDKUtil is set up, so SDK init never starts and later
        // taps on the background do nothing, because loginSdk sees isInitSuc still false.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;
        nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();

        // Must be set before SDKUtil.onCreate, which passes this activity to the SDK init call.
        SDKUtil.appActivity = this;
        SDKUtil.onCreate( savedInstanceState );
    }

    /**
     * Also called after an SDK logout, so the player lands back on the tappable login screen.
     */
    public void showLoginBg(){
        setContentView(R.layout.activity_launcher);

        btnLogin = findViewById(R.id.bg);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // loginSdk itself returns at once unless SDK init has succeeded.
        if( view.getId() == R.id.bg )
            SDKUtil.loginSdk();
    }

    /**
     * On API 28 and above, the margins are set from the window's current insets, when it has
     * them, and again each time insets are dispatched to the decor view. Below that, the top
     * margin is the status bar height, bottom is 0, and left/right keep their current values.
     */
    public void getCutoutInfor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Null insets are passed back unchanged and the margins keep their old values.
                    if (insets == null) {
                        return insets;
                    }
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        Log.e("notch", "无刘海");
                    } else {
                        List<Rect> rects = cutout.getBoundingRects();
                        // Margins change only when the cutout has at least one bounding rect;
                        // otherwise they keep their earlier values, 0 at first.
                        if (rects != null && rects.size() > 0) {
                            Log.e(" ", "该手机有刘海");
                            screenleftMargin = cutout.getSafeInsetLeft();
                            screenBottomMargin = cutout.getSafeInsetBottom();
                            screenTopMargin = cutout.getSafeInsetTop();
                            screenrightMargin = cutout.getSafeInsetRight();
                        }
                    }
                    return insets;
                }
            });
            // Applies the insets the window already has, so the margins are set before the caller
            // reads them.
            WindowInsets rootInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootInsets != null) {
                getWindow().getDecorView().dispatchApplyWindowInsets(rootInsets);
            }
        } else {
            screenTopMargin = getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }

    /**
     * Called by SDKUtil only after the engine has been started with the game URL.
     */
    public void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("ReqGetUserName", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Point size = new Point();//创建一个点的对象
                getWindowManager().getDefaultDisplay().getRealSize(size);//把屏幕实际尺寸赋值给size
                Log.e("进入游戏,刘海高：", "" + screenleftMargin * 1136 / size.x);

                // Only the left margin is scaled to a 1136-wide frame, with integer division: left
                // 88 on a 2272-pixel-wide display gives 88*1136/2272 = 44, so top 0, bottom 0,
                // right 88 yields "0:0:44:88:", with a trailing colon.
                String ret = "" + screenTopMargin + ":" + screenBottomMargin + ":" + screenleftMargin * 1136 / size.x + ":" + screenrightMargin + ":";
                nativeAndroid.callExternalInterface("ResSafeInsetTop", ret);
                // Repeated requests resend the margins but reuse the one listener.
                if (myOrientation == null) {
                    myOrientation = new OrientationEventListener(MainActivity.this) {
                        @Override
                        public void onOrientationChanged(int i) {
                            // 如果手机平放或者朝上或者朝下的情况i==-1
                            if (i == ORIENTATION_UNKNOWN) {
                                return;
                            }
                            // Only the bands 81–99 and 261–279 send anything, as "90" and "270";
                            // for example, 95 sends "90", while 180 or 5 sends nothing.
                            if (i <= 350 && i >= 10) {
                                if (i > 80 && i < 100) {
                                    nativeAndroid.callExternalInterface("ResOrientationChange", 90 + "");
                                } else if (i > 260 && i < 280) {
                                    nativeAndroid.callExternalInterface("ResOrientationChange", 270 + "");
                                }
                            }
                        }
                    };
                    myOrientation.enable();
                }
            }

        });
    }

    /**
     * Looks up the platform's status-bar dimension by name and returns it converted to pixels.
     */
    public static int getStatusBarHeight(Resources res) {
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so back never finishes the activity directly;
        // SDKUtil shows an exit confirmation instead.
        SDKUtil.onBackPressed();
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "Demo MainActivity onStart");
        // Each lifecycle callback tells TGPlatform before running the default handling.
        TGPlatform.getInstance().onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        TGPlatform.getInstance().onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        TGPlatform.getInstance().onActivityPause(this);
        // The engine is paused even when it was never started with a game URL.
        nativeAndroid.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        TGPlatform.getInstance().onActivityResume(this);
        // The engine goes on only while the game view shows, not behind the login background.
        if (findViewById(R.id.bg) == null) {
            nativeAndroid.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        TGPlatform.getInstance().releaseToolbar(this);
        TGPlatform.getInstance().release();
        // The listener exists only after the game has sent "ReqGetUserName".
        if (myOrientation != null) {
            myOrientation.disable();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to TGPlatform first, before the default handling.
        TGPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
