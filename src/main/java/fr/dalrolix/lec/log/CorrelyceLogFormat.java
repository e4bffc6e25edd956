/*
 * Formats each HyperLog entry as header date, level and message joined by " : ". The tag, block
 * time and thread details are dropped.
 */
package fr.dalrolix.lec.log;

import android.content.Context;

import com.hypertrack.hyperlog.LogFormat;

public class CorrelyceLogFormat extends LogFormat {

    public CorrelyceLogFormat(Context context) {
        super(context);
    }

    @Override
    public String getFormattedLogMessage(String logLevelName, String tag, String msg, String headerDateTime, String blockDateTime, String threadId, String threadName) {
        return headerDateTime + " : " + logLevelName + " : " + msg;
    }
}
