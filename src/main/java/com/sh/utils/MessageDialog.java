package com.sh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Alerts to the player. Only the application context is kept, so an alert is a long toast, which
 * needs no window of an activity; it is shown on the UI thread whatever thread asks.
 */
public class MessageDialog {

    public static MessageDialog ins = new MessageDialog();

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void ShowAlert(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
