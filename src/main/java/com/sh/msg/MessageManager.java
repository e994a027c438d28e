/*
 * Bridges the Egret native player and the Android side. initMsgs registers one callback per fixed
 * message id on the activity's EgretNativeAndroid, and each callback routes the id and text
 * through handleMsg. handleMsg dispatches to logging, payment, version, logout, clipboard and
 * browser handlers, and replies go back to the game script through sendMsg. initMsgs must run
 * before sendMsg or any callback, since both use the nativeAndroid it sets. The shared instance
 * ins holds this state.
 */
package com.sh.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.game.originallegend.MainActivity;
import com.game.originallegend.SDKUtil;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.GameTool;
import com.sh.utils.MessageDialog;
import com.sh.utils.VersionTool;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import ru.threeguns.engine.TGPlatform;
import ru.threeguns.entity.User;
import ru.threeguns.event.PaymentEvent;
import ru.threeguns.event.handler.PaymentHandler;
import ru.threeguns.event.handler.UserLogoutHandler;
import ru.threeguns.manager.PaymentManager;

public class MessageManager {

    public static MessageManager ins = new MessageManager();

    public MainActivity mainBaseActivity;

    public EgretNativeAndroid nativeAndroid;

    /**
     * Bound to the main looper, so work posted here, such as the logout Toast, runs on the UI
     * thread whatever thread posts it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set true in handlerReqGetVersion before each remote version check.
     */
    public boolean updateState = true;

    private boolean isCreateRole = false;

    private void addCallBack(final String msgId) {
        // Each registration captures its own msgId, so one handleMsg serves every id; the callback
        // goes through the shared instance ins.
        nativeAndroid.setExternalInterface(msgId, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                ins.handleMsg(msgId, message);
            }
        });
    }

    public void sendMsg(String msgId, String body) {
        // A null body is sent as an empty string.
        if (body == null) {
            body = "";
        }
        nativeAndroid.callExternalInterface(msgId, body);
    }

    public void initMsgs(MainActivity mainBaseActivity) {
        this.mainBaseActivity = mainBaseActivity;
        // Reads the activity's player, so the activity must have created nativeAndroid before this
        // call.
        this.nativeAndroid = this.mainBaseActivity.nativeAndroid;

        addCallBack("sendToNative");
        addCallBack("@onState");
        addCallBack("@onError");
        addCallBack("@onJSError");
        addCallBack("1004");
        addCallBack("1005");
        addCallBack("1001");
        addCallBack("1002");
        addCallBack("1007");
        addCallBack("10001");
        addCallBack("10002");
        addCallBack("ReqGetVersion");
        addCallBack("1003");
        addCallBack("1009");
        addCallBack("1011");
        addCallBack("1012");
        addCallBack("1025");
    }

    private JSONObject getJsonObj(String message) {
        JSONObject mJsonObj = null;
        try {
            mJsonObj = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObj;
    }

    private void handleMsg(String msgId, String message) {
        // Ids without a case here are ignored.
        switch (msgId) {
            case "sendToNative":
            case "@onState":
            case "@onError":
            case "@onJSError":
            GameTool.ins.Log("Get " + msgId + ": " + message, 0);
            break;
            // The three role events map to submitExtendData types: "1004" to 2, "1005" to 4 and
            // "1001" to 3.
            case "1004":
            submitExtendData(2, message);
            break;
            case "1005":
            submitExtendData(4, message);
            break;
            case "1001":
            submitExtendData(3, message);
            break;
            case "1007":
            handleReq_apiPay(message);
            break;
            case "10001":
            handleReqResourceUrlLog(message);
            break;
            case "10002":
            GameTool.ins.printNativePath();
            break;
            case "ReqGetVersion":
            handlerReqGetVersion(message);
            break;
            case "1003":
            handleReq_apiLeaveGame();
            break;
            case "1009":
            handlerReqLoadinGame(message);
            break;
            case "1011":
            handleCopy(message);
            break;
            case "1012":
            {
                // The message is used directly as a URI; clearing component and selector leaves
                // the system to pick the app by action, category and URI.
                Uri uri = Uri.parse(message);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                mainBaseActivity.startActivity(intent);
                break;
            }
            case "1025":
            VersionTool.ins.clearAllVersion();
            break;
        }
    }

    private void handlerReqLoadinGame(String message) {
        // Only a version that differs from the stored in-game one starts handleInGameVerion; e.g.
        // stored "1.2" and message "1.2" do nothing.
        String inGameVerion = APPVersion.ins.getIngameVersion();
        if (!inGameVerion.equals(message)) {
            VersionTool.ins.handleInGameVerion(message);
        }
    }

    private void handlerReqGetVersion(String version) {
        System.out.println("所选版本:" + version);
        // The reply carries the active and bundled baseVersions joined by "_", e.g. "5_3". The
        // version check below still runs after the alert.
        if (APPConfig.ins.getIsNeedLoadNewAPP()) {
            MessageDialog.ins.ShowAlert("请下载最新游戏客户端");
            int baseVsersionNumber = APPConfig.ins.getIntByBase("baseVersion");
            ins.sendMsg("ResNeedLoadNewAPP", APPConfig.ins.getInt("baseVersion") + "_" + baseVsersionNumber);
        }

        // An empty version skips the remote check and replies ResVersionFinish at once.
        if (version.equalsIgnoreCase("")) {
            ins.sendMsg("ResVersionFinish", "版本号空的");
        } else {
            updateState = true;
            VersionTool.ins.handleRemoteVersion(version);
        }
    }

    private void handleReqResourceUrlLog(String message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            String roleName = jsonObj.getString("roleName");
            String level = jsonObj.getString("level");
            String url = jsonObj.getString("url");
            GameTool.ins.Log(roleName + "," + level + "," + url, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReq_apiPay(String message) {
        try {
            // Needs the keys id, name, rmb, sid and roleId; a missing one or a non-integer rmb
            // throws, is printed, and no payment is requested. Game extra for roleId "r1", id "p9"
            // and sid "s2" is "r1_p9_<current millis>_s2".
            JSONObject jsonObj = new JSONObject(message);
            PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
            request.setProductId(jsonObj.getString("id"));
            request.setProductName(jsonObj.getString("name"));
            request.setProductDescription("");
            request.setAmount(jsonObj.getInt("rmb"));
            request.setCurrency("CNY");
            request.setServerId(jsonObj.getString("sid"));
            //角色Id_道具Id_时间戳_服务器Id
            request.setGameExtra(jsonObj.getString("roleId") + "_" + jsonObj.getString("id") + "_" + System.currentTimeMillis() +"_" + jsonObj.getString("sid"));
            // Each of the four outcomes calls SDKUtil.landspace, so that step runs whatever the
            // payment result.
            TGPlatform.getInstance().getPaymentManager().requestPay(mainBaseActivity, request, new PaymentHandler() {
                @Override
                protected void onPaymentSuccess(PaymentEvent paymentEvent) {
                    SDKUtil.landspace();
                }

                @Override
                protected void onPaymentFailed() {
                    SDKUtil.landspace();
                }

                @Override
                protected void onUserCancel() {
                    SDKUtil.landspace();
                }

                @Override
                protected void onPaymentInProcess() {
                    SDKUtil.landspace();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleCopy(String message) {
        System.out.println("所选版本:" + message);
        ClipboardManager clipboardManager = (ClipboardManager) mainBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Places the message on the clipboard as plain text; "Label" is only the clip's
        // description.
        ClipData clip = ClipData.newPlainText("Label", message);
        clipboardManager.setPrimaryClip(clip);
    }

    private void submitExtendData(Integer type, String message) {
        try {
            JSONObject jsonObj = new JSONObject(message);
            String serverId = "null";
            if (jsonObj.getString("sid") != "null") {
                serverId = jsonObj.getString("sid");
            }
            String roleName = "null";
            // The type decides which keys are read. Type 2 reads roleName but leaves level and
            // roleId as "null"; types 3 and 4 read all three. serverName is read for every type,
            // and a missing key throws and is printed.
            if (type != 1) {
                roleName = jsonObj.getString("roleName");
            }
            String roleLevel = "null";
            if (type != 1 && type != 2) {
                roleLevel = jsonObj.getString("level");
            }
            String roleId = "null";
            if (type != 1 && type != 2) {
                roleId = jsonObj.getString("roleId");
            }

            String serverName = jsonObj.getString("serverName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReq_apiLeaveGame() {
        // A successful logout shows a Toast with the nickname and returns to the login background;
        // if no user is logged in, nothing happens.
        TGPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {
            @Override
            protected void onLogoutSuccess(final User user) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mainBaseActivity, user.getNickname() + " Logout Success.", Toast.LENGTH_LONG).show();
                        mainBaseActivity.showLoginBg();
                    }
                });
            }

            @Override
            protected void onUserNotLogin() {
            }
        });
    }
}
