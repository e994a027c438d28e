/*
 * Connects MainActivity to the TGPlatform SDK through static state. SDK init is started from
 * onCreate. Result code 0 marks init done, creates a main-thread Handler, and posts an automatic
 * login. A successful login records the user id, tracks a "login" event, reads the cutout margins,
 * and starts the engine with a URL built from user, token and fixed channel values. It then
 * registers the game interfaces and swaps the screen to the engine's view. A logout pauses the
 * engine and brings back the login background. The back key and its variants all lead to a
 * confirmation dialog that ends the process.
 */
package com.game.originallegend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;

import org.json.JSONObject;

import ru.threeguns.engine.TGPlatform;
import ru.threeguns.entity.User;
import ru.threeguns.event.handler.UserLoginHandler;
import ru.threeguns.manager.TrackManager;
import ru.threeguns.manager.UserManager;

public class SDKUtil {

    /**
     * Set by MainActivity.onCreate before onCreate here runs; nearly every method here uses it
     * without a null check.
     */
    static MainActivity appActivity;
    /**
     * Empty until a login succeeds, then the SDK user id.
     */
    static String username = "";
    /**
     * Fixed values copied into the game URL as platformId, channel, debug and qudao.
     */
    static String platformId = "201";
    static String channel = "550";
    static String debug = "0";
    static String qudao = "550";

    /**
     * Set only when init reports code 0, which is also where handler is created, so it guards
     * every use of handler.
     */
    public static boolean isInitSuc = false;
    private static Handler handler;

    public static void onCreate(Bundle savedInstanceState) {
        //初始化sdk，成功后自动登录
        TGPlatform.getInstance().init(appActivity, new TGPlatform.InitializeCallback() {
            @Override
            public void onInitializeComplete(int resultCode) {
                // Any other code leaves isInitSuc false: no auto-login, and background taps return
                // at once.
                if (resultCode == 0) {
                    isInitSuc = true;
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginSdk();
                        }
                    });
                }
            }
        });
    }

    public static void loginSdk() {
        // Returns before touching handler, which is still null until init succeeds.
        if (!isInitSuc)
            return;

        /*设置用户登出监听*/
        TGPlatform.getInstance().getUserManager().setOnUserLogoutListener(new UserManager.OnUserLogoutListener() {
            @Override
            public void onUserLogoutInternel(final User user) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pausing first stops the game, then the login background replaces the
                        // engine view so the next tap logs in again.
                        onSDKLogout();
                        Toast.makeText(appActivity, user.getNickname() + " Logout Success.",
                                Toast.LENGTH_LONG).show();
                        appActivity.showLoginBg();
                    }
                });
            }
        });

        /*调用SDK全局单例，进行登录授权*/
        TGPlatform.getInstance().getUserManager().requestLogin(appActivity, new UserLoginHandler() {

            @Override
            protected void onLoginSuccess(final User user, boolean isFirstLogin) {

                /*登录成功*/
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        username = user.getUserId();

                        TrackManager.TrackEvent loginEvent = new TrackManager.TrackEvent("login");
                        TGPlatform.getInstance().getTrackManager().trackEvent(loginEvent);


                        //请求游戏时链接中带上 User ID 和 Token 信息

                        appActivity.getCutoutInfor();

                        // The margins were just read, so safeTop carries the current top margin,
                        // e.g.
                        // "?userid=U&safeTop=T&platformId=201&qudao=550&channel=550&Token=K&debug=0&ingameVersion=V";
                        // values are joined without encoding. On failure the login background
                        // stays and no interfaces are registered.
                        if(!appActivity.nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl() + "?userid=" + username + "&safeTop=" + appActivity.screenTopMargin + "&platformId=" + platformId + "&qudao=" + qudao
                                + "&channel=" + channel + "&Token=" + user.getToken() + "&debug=" + debug + "&ingameVersion=" + APPVersion.ins.getIngameVersion())) {
                            Toast.makeText(appActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        appActivity.setExternalInterfaces();
                        MessageManager.ins.initMsgs(appActivity);
                        // After this swap, R.id.bg is no longer found, so MainActivity.onResume
                        // starts resuming the engine.
                        appActivity.setContentView(appActivity.nativeAndroid.getRootFrameLayout());
                        TGPlatform.getInstance().createToolbar(appActivity);
                    }
                });
            }

            // Failure and cancel do nothing, leaving the login background up so the player can tap
            // again.
            @Override
            protected void onLoginFailed() {
            }

            @Override
            protected void onUserCancel() {
            }
        });
    }

    public static void onBackPressed() {
        exitGame();
    }

    /**
     * Always returns false, so the key event is not consumed even after the dialog opens.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
        }
        return false;
    }

    /**
     * Only the first down event of a back press counts; held-key repeats are ignored.
     */
    public static void dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            exitGame();
        }
    }

    public static void onSDKLogout() {
        appActivity.nativeAndroid.pause();
    }

    /**
     * Cancel just closes the dialog; confirm shuts down the engine and finishes the activity when
     * a user id is held, then kills the process.
     */
    public static void exitGame() {
        new AlertDialog.Builder(appActivity)
                .setMessage("确定退出游戏吗")
                .setNegativeButton("                 取消                 ", null)
                .setPositiveButton("                 确认                 ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (appActivity.nativeAndroid != null && username != "") {
                            appActivity.nativeAndroid.exitGame();
                            appActivity.finish();
                        }
                        // Runs on every confirm, whether or not the game was ever started.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }

    /**
     * Forces landscape, the same orientation MainActivity.onCreate requests.
     */
    public static void landspace() {
        appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void restartGame(JSONObject params) {

    }

}
