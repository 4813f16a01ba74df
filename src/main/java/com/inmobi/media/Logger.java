package com.inmobi.media;

import android.util.Log;

public final class Logger {
    // Level 1 is an error; any other level is logged as debug.
    public static void log(byte level, String tag, String message) {
        Log.println(level == 1 ? Log.ERROR : Log.DEBUG, tag, message);
    }
}
