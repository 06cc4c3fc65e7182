package com.torvetra.virtual.helper.utils;

import android.util.Log;

/**
 * The app's logger (LogUtil and LogHelper are this class under other names). Hands on to
 * android.util.Log; the message is formatted only when arguments are given, so a plain message may
 * hold '%'.
 */
public class Logger {

    public static void verbose(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void warn(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void printException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
