/*
 * Drives MainActivity end to end under Robolectric. Each test starts the activity with a chosen
 * OpenGL ES report, plays the game page through callFromPage ids or taps, and then checks what
 * reached the page (nativeAndroid.sent), toasts, dialogs, the "HL" and "GameTool" logs, and the
 * state kept in APPConfig and APPVersion. Start.settle runs the main looper and the common pool
 * until both are quiet, so posted work such as the config download is done before any assertion.
 * The download tests answer from a loopback HttpServer set as the JVM's HTTP proxy, which tearDown
 * stops and unsets.
 */
package com.game.originallegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.game.originallegend.wxapi.WXPayEntryActivity;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import kh.hyper.event.EventManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import ru.threeguns.event.PaymentEvent;

/** The jobs of shared/PROJECT.md, each started from MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A pay item with every field that 1007 reads; the first call in the pay test drops rmb to
     * check the missing-field path.
     */
    private static final String FULL_ITEM = "{\"id\":\"7\",\"name\":\"gem\",\"rmb\":6,\"sid\":\"3\",\"roleId\":\"42\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;

    private void start(boolean glEs2) {
        ConfigurationInfo info = new ConfigurationInfo();
        // The GL ES version is set on the shadowed ActivityManager before setup(), because the
        // activity checks it while starting; false reports 0x10000, which the app takes as lacking
        // ES 2.0.
        info.reqGlEsVersion = glEs2 ? 0x20000 : 0x10000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the sign-in that starts with the activity finish before the test looks at it.
        Start.settle();
    }

    private void page(String id, String text) {
        // callFromPage gives false when nothing is registered under id, so a missing handler fails
        // here instead of passing silently.
        assertTrue(id + " registered", activity.nativeAndroid.callFromPage(id, text));
        Start.settle();
    }

    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The login background is the view with id bg; it is in the tree only while shown.
     */
    private boolean loginBgShown() {
        return activity.findViewById(R.id.bg) != null;
    }

    private String stderrOf(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.err is swapped for a buffer during run and put back in finally, even if run
        // throws; a missing JSON field shows up as a stack trace naming the field.
        System.setErr(new PrintStream(captured, true));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    /** Serves the game's config folder on loopback; the download reaches it as the JVM's proxy. */
    private void serveConfig(int status, String config) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            // Only /Weiduan/game/config gets the chosen status; any other path gets 404 with the
            // same body.
            boolean found = exchange.getRequestURI().getPath().equals("/Weiduan/game/config");
            exchange.sendResponseHeaders(found ? status : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With these properties HttpURLConnection sends the request to this server whatever host
        // the game URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Writes the config that an earlier run downloaded into the game dir, before the app starts. */
    private File saveConfig(String config) throws Exception {
        // Built as filesDir/fugu/preloadPath/<getFileDirByUrl(gameUrl)>/config and written before
        // start(), so the app loads it at start-up.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "fugu/preloadPath/" + APPConfig.ins.getFileDirByUrl(APPConfig.ins.getAPP_gameUrl()) + "/config");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), config.getBytes());
        return saved;
    }

    @After
    public void tearDown() {
        // Proxy properties are cleared only when a server was started, so later tests don't route
        // through a stopped server.
        if (server != null) {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void startWithoutGlEs2ToastsAndNeverSignsIn() {
        SDKUtil.isInitSuc = false;
        start(false);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // A null preloadPath shows that the engine config was never filled in.
        assertNull(activity.nativeAndroid.config.preloadPath);
        // Without ES 2.0, tapping the background must neither hide it nor build a game URL.
        activity.findViewById(R.id.bg).performClick();
        Start.settle();
        assertTrue(loginBgShown());
        assertNull(activity.nativeAndroid.gameUrl);
    }

    @Test
    public void startSignsInAndShowsTheGame() {
        start(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(APPConfig.ins.getAPP_preloadPath(), activity.nativeAndroid.config.preloadPath);
        assertEquals(1, APPConfig.ins.getInt("baseVersion"));
        assertTrue(logs("HL").contains("track login"));
        String url = activity.nativeAndroid.gameUrl;
        // The token differs from run to run, so only the prefix and the suffix are checked; a
        // fresh start carries an empty ingameVersion.
        assertTrue(url, url.startsWith(APPConfig.ins.getAPP_gameUrl() + "?userid=player&safeTop=0&platformId=201&qudao=550&channel=550&Token="));
        assertTrue(url, url.endsWith("&debug=0&ingameVersion="));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout is the first child of the content view and the Logout button
        // the second.
        assertEquals(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
        assertEquals("Logout", ((Button) content.getChildAt(1)).getText().toString());
        assertFalse(loginBgShown());
    }

    @Test
    public void failedEngineStartToastsAndKeepsTheLoginBackground() {
        start(true);
        // An engine whose initialize fails; showLoginBg puts the background back so the tap signs
        // in through it.
        activity.nativeAndroid = new EgretNativeAndroid(activity) {
            @Override
            public boolean initialize(String url) {
                return false;
            }
        };
        activity.showLoginBg();
        activity.findViewById(R.id.bg).performClick();
        Start.settle();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(loginBgShown());
    }

    @Test
    public void leaveGameThenTapSignsInAgainWithTheSavedInGameVersion() {
        start(true);
        // 1009 saves the in-game version and 1003 signs out, which brings the background back.
        page("1009", "v2");
        assertEquals("v2", APPVersion.ins.getIngameVersion());
        page("1003", "");
        assertEquals("player Logout Success.", ShadowToast.getTextOfLatestToast());
        assertTrue(loginBgShown());
        // Resuming while the login screen is up must not restart the engine.
        controller.pause().resume();
        assertFalse(activity.nativeAndroid.running);
        activity.findViewById(R.id.bg).performClick();
        Start.settle();
        assertFalse(loginBgShown());
        // The next sign-in URL carries the version saved by 1009.
        assertTrue(activity.nativeAndroid.gameUrl, activity.nativeAndroid.gameUrl.endsWith("&ingameVersion=v2"));
    }

    @Test
    public void safeInsetsThenOrientationNear90Or270() {
        start(true);
        page("ReqGetUserName", "x");
        // Only angles near 90 and 270 reach the page; 45 and -1 send nothing, and the first entry
        // is the zero inset reply to ReqGetUserName.
        activity.myOrientation.onOrientationChanged(90);
        activity.myOrientation.onOrientationChanged(45);
        activity.myOrientation.onOrientationChanged(-1);
        activity.myOrientation.onOrientationChanged(270);
        assertEquals(List.of("ResSafeInsetTop 0:0:0:0:", "ResOrientationChange 90", "ResOrientationChange 270"),
                activity.nativeAndroid.sent);
    }

    @Test
    public void pageLogsGoToGameToolAndItsFile() throws Exception {
        start(true);
        page("sendToNative", "a");
        page("@onState", "b");
        page("@onError", "c");
        page("@onJSError", "d");
        page("10001", "{\"roleName\":\"a\",\"level\":\"3\",\"url\":\"u\"}");
        page("10002", "");
        List<String> log = logs("GameTool");
        // The first five GameTool lines are the page calls in order, so nothing reaches that tag
        // at start; 10001 logs at level 100 as roleName,level,url, and the path lines come after
        // these.
        assertEquals(List.of("[0] Get sendToNative: a", "[0] Get @onState: b", "[0] Get @onError: c",
                "[0] Get @onJSError: d", "[100] a,3,u"), log.subList(0, 5));
        assertTrue(log.contains("[0] preloadPath: " + APPConfig.ins.getAPP_preloadPath()));
        String file = new String(Files.readAllBytes(new File(APPConfig.ins.getAPP_logPath(), "game.log").toPath()));
        // game.log holds the same lines, each ending in a newline.
        assertTrue(file, file.startsWith("[0] Get sendToNative: a\n") && file.contains("[100] a,3,u\n"));
    }

    @Test
    public void roleDataFieldsAreReadByType() {
        start(true);
        // 1004 and 1001 are given every field they read, so nothing is printed; 1005 also reads
        // level, and its error names it.
        assertEquals("", stderrOf(() -> page("1004", "{\"sid\":\"1\",\"serverName\":\"s\",\"roleName\":\"r\"}")));
        assertEquals("", stderrOf(() -> page("1001", "{\"sid\":\"1\",\"serverName\":\"s\",\"roleName\":\"r\",\"level\":\"2\",\"roleId\":\"9\"}")));
        assertTrue(stderrOf(() -> page("1005", "{\"sid\":\"1\",\"serverName\":\"s\",\"roleName\":\"r\"}")).contains("level"));
    }

    @Test
    public void payEndsUnpaidInLandscapeAndAMissingFieldSendsNothing() {
        start(true);
        // Portrait is set first so that a switch to landscape shows a pay was started.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Without rmb nothing is started: an error names the field and the orientation stays
        // portrait.
        assertTrue(stderrOf(() -> page("1007", "{\"id\":\"7\",\"name\":\"gem\",\"sid\":\"3\",\"roleId\":\"42\"}")).contains("rmb"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        page("1007", FULL_ITEM);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        List<String> pays = logs("HL").stream().filter(m -> m.startsWith("requestPay")).collect(Collectors.toList());
        assertEquals(1, pays.size());
        // One pay log line only; the extra is roleId, item id, a run-dependent number and sid,
        // joined by underscores.
        assertTrue(pays.get(0), pays.get(0).matches("requestPay 7 gem  6 CNY server 3 extra 42_7_\\d+_3: answered unpaid"));
    }

    @Test
    public void weChatPayResultReachesTheOpenPaymentThenClosesIt() {
        start(true);
        page("1007", FULL_ITEM);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // Builds the WeChat pay result as MMessageActV2 delivers it to WXPayEntryActivity, with
        // the PayResp fields in the bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(activity, args));
        // send only starts an activity; its intent is used to create WXPayEntryActivity, which
        // handles the result on create.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, result).create().get();
        // Landscape again shows that the result reached the open payment; the entry activity
        // finishes itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(wx.isFinishing());
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Once the payment is closed, a further payment event leaves the orientation alone.
        EventManager.instance.dispatch(new PaymentEvent(0, null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void emptyVersionRepliesAtOnce() {
        start(true);
        page("ReqGetVersion", "");
        // An empty version needs no download: the reply comes at once with a fixed text.
        assertEquals(List.of("ResVersionFinish 版本号空的"), activity.nativeAndroid.sent);
    }

    @Test
    public void newerDownloadedConfigAsksForANewApp() throws Exception {
        start(true);
        // The served config's baseVersion 2 is above the bundled 1.
        serveConfig(200, "{\"baseVersion\":2,\"notice\":\"n\"}");
        page("ReqGetVersion", "7");
        assertEquals(List.of("ResVersionFinish 7"), activity.nativeAndroid.sent);
        assertTrue(MessageManager.ins.updateState);
        assertEquals("n", APPConfig.ins.getString("notice"));
        page("ReqGetVersion", "");
        // After that download an empty-version request toasts and sends ResNeedLoadNewAPP "2_1",
        // downloaded then bundled base, before the usual reply.
        assertEquals("请下载最新游戏客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("ResVersionFinish 7", "ResNeedLoadNewAPP 2_1", "ResVersionFinish 版本号空的"),
                activity.nativeAndroid.sent);
    }

    @Test
    public void downloadedConfigReplacesTheBundledOneAndReloadMerges() throws Exception {
        // A saved config with baseVersion 3 is used at start instead of the bundled one;
        // getIntByBase still reads the bundled 1, and 3 above 1 asks for a new app.
        File saved = saveConfig("{\"baseVersion\":3,\"a\":\"x\"}");
        start(true);
        assertTrue(APPConfig.ins.getIsNeedLoadNewAPP());
        assertEquals(3, APPConfig.ins.getInt("baseVersion"));
        assertEquals(1, APPConfig.ins.getIntByBase("baseVersion"));
        Files.write(saved.toPath(), "{\"b\":true,\"a\":\"y\"}".getBytes());
        // reload merges: b is added, a is overwritten, and baseVersion keeps 3 though the new file
        // lacks it.
        APPConfig.ins.reload();
        assertEquals("y", APPConfig.ins.getString("a"));
        assertTrue(APPConfig.ins.getBoolean("b"));
        assertEquals(3, APPConfig.ins.getInt("baseVersion"));
        // setInt changes only the loaded value; the bundled base stays 1.
        APPConfig.ins.setInt("baseVersion", 5);
        assertEquals(5, APPConfig.ins.getInt("baseVersion"));
        assertEquals(1, APPConfig.ins.getIntByBase("baseVersion"));
        assertNull(APPConfig.ins.getString("missing"));
    }

    @Test
    public void corruptSavedConfigLeavesTheBundledOneInUse() throws Exception {
        // Truncated JSON is ignored and the bundled baseVersion 1 stays in use until the download
        // of 2 replaces it.
        saveConfig("{\"baseVersion\":");
        start(true);
        assertEquals(1, APPConfig.ins.getInt("baseVersion"));
        serveConfig(200, "{\"baseVersion\":2}");
        page("ReqGetVersion", "7");
        assertEquals(List.of("ResVersionFinish 7"), activity.nativeAndroid.sent);
        assertTrue(APPConfig.ins.getIsNeedLoadNewAPP());
    }

    @Test
    public void failedDownloadStillReplies() throws Exception {
        start(true);
        // A 500 answer clears updateState and leaves the config unchanged, so no new app is asked
        // for.
        serveConfig(500, "{\"baseVersion\":2}");
        page("ReqGetVersion", "7");
        assertEquals(List.of("ResVersionFinish 7"), activity.nativeAndroid.sent);
        assertFalse(MessageManager.ins.updateState);
        assertFalse(APPConfig.ins.getIsNeedLoadNewAPP());
    }

    @Test
    public void copyOpenAndClear() throws Exception {
        start(true);
        // 1011 copies its text, 1012 opens it as a browsable VIEW intent and 1025 clears the saved
        // versions.
        page("1011", "code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page("1012", "https://example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

        page("1009", "v3");
        // A config in the game dir must be gone after 1025, which leaves the preload folder itself
        // empty but present.
        File saved = new File(APPConfig.ins.getAPP_gameDir(), "config");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "{}".getBytes());
        page("1025", "");
        assertEquals(0, new File(APPConfig.ins.getAPP_preloadPath()).list().length);
        assertEquals("", APPVersion.ins.getIngameVersion());
    }

    @Test
    public void toolbarLogoutPausesTheGameAndShowsTheLoginBackground() {
        start(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 1 of the content view is the Logout button.
        content.getChildAt(1).performClick();
        Start.settle();
        assertFalse(activity.nativeAndroid.running);
        assertEquals("player Logout Success.", ShadowToast.getTextOfLatestToast());
        assertTrue(loginBgShown());
    }

    private void pressBack() {
        // A back press is a down event followed by an up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.settle();
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        start(true);
        pressBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗", shadowOf(dialog).getMessage().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The negative button keeps the app running; a second back press shows a new dialog, whose
        // positive button stops the engine, finishes the activity and kills the process.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.settle();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        pressBack();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertFalse(activity.nativeAndroid.running);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleIsPassedToTheSdkAndTheEngine() {
        start(true);
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 5);
        // The result with request code 5 and RESULT_OK, which is -1, must reach the SDK as
        // "onActivityResult 5 -1".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause();
        assertFalse(activity.nativeAndroid.running);
        controller.resume();
        assertTrue(activity.nativeAndroid.running);
        controller.pause().stop().destroy();
        List<String> log = logs("HL");
        // Each call the SDK gets through the lifecycle must appear in the HL log.
        for (String call : new String[] {"init", "onActivityStart", "onActivityResume", "onActivityResult 5 -1",
                "onActivityPause", "onActivityStop", "release"}) {
            assertTrue(call, log.contains(call));
        }
    }
}
