/*
 * Turns a log message into one text line made of sequence number, timestamp, level letter, module
 * and message text.
 */
package com.yy.spidercrab.model;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SCLogFormatter implements LogFormatter {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance instead of sharing
     * one.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_THREAD_LOCAL = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };

    @Override
    public String logMessage(SCLogMessage source) {
        // For example, sequence 12, level WARN, module "net" and text "sent" give "#12 <timestamp>
        // W/net sent".
        return String.format(Locale.US, "#%d %s %s/%s %s",
                source.getSeqId(),
                DATE_FORMAT_THREAD_LOCAL.get().format(source.getDateTime()),
                getFlag(source.getFlag()),
                source.getModule(),
                source.getMessage());
    }

    private static String getFlag(SCLogFlag logFlag) {
        // Any flag not listed here, including null, is shown as "U".
        return logFlag == SCLogFlag.INFO ? "I" :
                logFlag == SCLogFlag.DEBUG ? "D" :
                        logFlag == SCLogFlag.WARN ? "W" :
                                logFlag == SCLogFlag.ERROR ? "E" :
                                        logFlag == SCLogFlag.VERBOSE ? "V" : "U";
    }
}
