package com.game.originallegend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as the Android host. The device reports OpenGL ES 2.0 and
 * MainActivity is created and set going. Each line of standard input, "<id> <text>", is the game
 * page calling what the app registered under <id>; "tap <text>" is the player tapping the view that
 * shows that text. After each line the main looper runs until the app's work is done; then what the
 * app sent to the page, its toasts and dialogs, the GameTool and SDK logs and a changed screen are
 * printed. End of input finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private MainActivity activity;
    private int sentShown;
    private int toastsShown;
    private int logShown;
    private AlertDialog dialogShown;
    private String screenShown = "";

    @Test
    public void run() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(am).setDeviceConfigurationInfo(gl);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settleAndPrint();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            String id = space < 0 ? line : line.substring(0, space);
            String text = space < 0 ? "" : line.substring(space + 1);
            System.out.println("> " + line);
            if (id.equals("tap")) {
                tap(activity.findViewById(android.R.id.content), text);
            } else if (!activity.nativeAndroid.callFromPage(id, text)) {
                System.out.println("nothing is registered under " + id);
            }
            settleAndPrint();
        }
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until it and the app's background work are idle. */
    static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (!ForkJoinPool.commonPool().awaitQuiescence(100, TimeUnit.MILLISECONDS)
                || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void settleAndPrint() {
        settle();

        List<String> sent = activity.nativeAndroid.sent;
        for (; sentShown < sent.size(); sentShown++) {
            System.out.println("to page: " + sent.get(sentShown));
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (; logShown < log.size(); logShown++) {
            if (log.get(logShown).tag.equals("GameTool") || log.get(logShown).tag.equals("HL")) {
                System.out.println("log " + log.get(logShown).tag + ": " + log.get(logShown).msg);
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != dialogShown) {
            dialogShown = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        String screen = texts(activity.findViewById(android.R.id.content));
        if (!screen.equals(screenShown)) {
            screenShown = screen;
            System.out.println("screen:" + screen);
        }
    }

    /** The player's tap on the view that shows text: the first clickable view that holds it. */
    private static boolean tap(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        if (view.isClickable() && texts(view).equals(" [" + text + "]")) {
            return view.performClick();
        }
        return false;
    }

    /** The texts that the screen shows, in view order. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
