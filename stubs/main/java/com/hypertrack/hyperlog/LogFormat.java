/*
 * Stand-in for HyperLog's LogFormat (com.hypertrack:hyperlog), which no reachable registry serves:
 * turns one log call into the line written to the log file; subclasses choose the layout.
 */
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFormat {

    public LogFormat(Context context) {
    }

    String formatLogMessage(int level, String tag, String message) {
        Date now = new Date();
        Thread thread = Thread.currentThread();
        return getFormattedLogMessage(levelName(level), tag, message,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now),
                String.valueOf(thread.getId()), thread.getName());
    }

    public String getFormattedLogMessage(String logLevelName, String tag, String msg, String headerDateTime,
                                         String blockDateTime, String threadId, String threadName) {
        return headerDateTime + " " + logLevelName + "/" + tag + " [" + threadName + "]: " + msg;
    }

    private static String levelName(int level) {
        switch (level) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            default:
                return "VERBOSE";
        }
    }
}
