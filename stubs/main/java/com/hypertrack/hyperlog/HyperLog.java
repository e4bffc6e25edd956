/*
 * Stand-in for HyperLog (com.hypertrack:hyperlog), which no reachable registry serves. Only the
 * members that the app calls: lines at or above the set level go to android.util.Log and, formatted
 * by the LogFormat given to initialize, to a log file that getDeviceLogsInFile returns.
 */
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class HyperLog {

    private static final String TAG = "HyperLog";

    private static LogFormat logFormat;
    private static File logFile;
    private static int logLevel = Log.WARN;

    public static synchronized void initialize(Context context, LogFormat format) {
        logFormat = format;
        logFile = new File(context.getFilesDir(), "hyperlog.txt");
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * The file that holds every line logged since initialize, or null before it.
     */
    public static synchronized File getDeviceLogsInFile(Context context) {
        return logFile;
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    private static synchronized void log(int level, String tag, String message, Throwable throwable) {
        if (level < logLevel) {
            return;
        }
        if (throwable != null) {
            message = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, message);
        if (logFormat == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(logFormat.formatLogMessage(level, tag, message) + '\n');
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + logFile, e);
        }
    }
}
