package kh.hyper.utils;

import android.util.Log;

/** Stand-in for the platform SDK core's logger. */
public class HL {

    public static void w(String message) {
        Log.w("HL", message);
    }
}
