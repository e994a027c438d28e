/*
 * Hands out one shared platform object whose init reports result 0 at once, whose lifecycle calls
 * only log, and whose managers come from the Module registry; createToolbar first removes any
 * earlier toolbar, then adds one Logout button at the top end that signs the player out.
 */
package ru.threeguns.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import kh.hyper.core.Module;
import kh.hyper.utils.HL;

import ru.threeguns.engine.billing.PaypalPaymentManagerImpl;
import ru.threeguns.manager.PaymentManager;
import ru.threeguns.manager.TrackManager;
import ru.threeguns.manager.UserManager;

/**
 * Stand-in for the platform SDK's entry point: init always succeeds, the lifecycle calls are
 * logged, and the floating toolbar is one "Logout" button over the game.
 */
public class TGPlatform {

    public interface InitializeCallback {
        void onInitializeComplete(int resultCode);
    }

    private static final TGPlatform instance = new TGPlatform();

    private Button toolbar;

    public static TGPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, InitializeCallback callback) {
        HL.w("init");
        callback.onInitializeComplete(0);
    }

    public UserManager getUserManager() {
        return Module.of(UserManager.class);
    }

    public TrackManager getTrackManager() {
        return Module.of(TrackManager.class);
    }

    public PaymentManager getPaymentManager() {
        return Module.of(PaypalPaymentManagerImpl.class);
    }

    public void onActivityStart(Activity activity) {
        HL.w("onActivityStart");
    }

    public void onActivityStop(Activity activity) {
        HL.w("onActivityStop");
    }

    public void onActivityPause(Activity activity) {
        HL.w("onActivityPause");
    }

    public void onActivityResume(Activity activity) {
        HL.w("onActivityResume");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HL.w("onActivityResult " + requestCode + " " + resultCode);
    }

    public void release() {
        HL.w("release");
    }

    public void createToolbar(Activity activity) {
        releaseToolbar(activity);
        toolbar = new Button(activity);
        toolbar.setText("Logout");
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserManager().logoutFromToolbar();
            }
        });
        activity.addContentView(toolbar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void releaseToolbar(Activity activity) {
        if (toolbar != null && toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        toolbar = null;
    }
}
