/*
 * Sends every log call, whichever alias or TagLogger it comes through, into write. write filters
 * by the configured level, formats the message, appends any stack trace, and sends the result to
 * logcat and optionally to a file. Until init runs, every level goes to logcat and nothing goes to
 * a file. File appends are serialized on one lock, and the file starts over once it reaches the
 * size cap. raw skips the level filter and the line prefix.
 */
package com.melnotia.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: writes to logcat and, once {@link #init(LogConfig)} has run, appends to the
 * log file that LogManager uploads. Messages are format strings with %s arguments; a Throwable is
 * written with its stack trace.
 */
public class Logger {

    private static final String TAG = "MaiMai";
    private static final Object FILE_LOCK = new Object();
    /**
     * Volatile so that init on one thread is seen by loggers on others; write and raw copy it into
     * a local so that one call uses one config throughout.
     */
    private static volatile LogConfig config;

    protected Logger() {
    }

    public static void init(LogConfig logConfig) {
        config = logConfig;
    }

    /** A logger that writes under the given tag. */
    public static TagLogger tag(String tag) {
        // Each call builds a new TagLogger, so callers that log often can keep one.
        return new TagLogger(tag);
    }

    public static TagLogger forTag(String tag) {
        return tag(tag);
    }

    public static TagLogger getLogger(String tag) {
        return tag(tag);
    }

    public static TagLogger withTag(String tag) {
        return tag(tag);
    }

    public static TagLogger t(String tag) {
        return tag(tag);
    }

    public static TagLogger get(String tag) {
        return tag(tag);
    }

    public static void trace(String format, Object... args) {
        write(Log.VERBOSE, TAG, null, format, args);
    }

    public static void d(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, TAG, null, format, args);
    }

    public static void i(String format, Object... args) {
        write(Log.INFO, TAG, null, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, TAG, null, format, args);
    }

    public static void w(String format, Object... args) {
        write(Log.WARN, TAG, null, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, TAG, null, format, args);
    }

    public static void e(String format, Object... args) {
        write(Log.ERROR, TAG, null, format, args);
    }

    /**
     * With arguments (String, String, Throwable), Java picks this overload over the varargs one,
     * so the first string is the tag. The message is written unformatted because no arguments are
     * passed on.
     */
    public static void e(String tag, String message, Throwable t) {
        write(Log.ERROR, tag, t, message);
    }

    public static void e(Throwable t, String format, Object... args) {
        write(Log.ERROR, TAG, t, format, args);
    }

    public static void error(Throwable t) {
        // With an empty message, write logs the stack trace alone, with no leading newline.
        write(Log.ERROR, TAG, t, "");
    }

    public static void logError(Throwable t) {
        write(Log.ERROR, TAG, t, "");
    }

    public static void logException(Throwable t) {
        write(Log.ERROR, TAG, t, "");
    }

    static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            // With no arguments, the text is returned as it is, so a literal "%" needs no
            // escaping.
            return format;
        }
        try {
            return String.format(Locale.ENGLISH, format, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    static void write(int level, String tag, Throwable t, String format, Object... args) {
        LogConfig c = config;
        // Lower priorities are dropped: with level INFO (4), VERBOSE (2) and DEBUG (3) calls
        // return here. Without a config, nothing is filtered.
        if (c != null && level < c.level) {
            return;
        }
        String message = format(format, args);
        if (t != null) {
            message = message.isEmpty() ? Log.getStackTraceString(t) : message + '\n' + Log.getStackTraceString(t);
        }
        if (c == null || c.console) {
            Log.println(level, tag, message);
        }
        if (c != null && c.fileLog && c.file != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            // The level is clamped into 2..7 and used as an index, so WARN (5) gives 'W' and ERROR
            // (6) gives 'E'. Each line reads: time, letter, "/", tag, ": ", message, newline.
            append(c, time + ' ' + "VVVDIWEA".charAt(Math.min(Math.max(level, 2), 7)) + '/' + tag + ": " + message + '\n');
        }
    }

    /** Writes text to the log file as it is, with no time or tag before it. */
    static void raw(String tag, String text) {
        LogConfig c = config;
        if (c == null || c.console) {
            // raw is not filtered by level, and it always reaches logcat at INFO.
            Log.println(Log.INFO, tag, text);
        }
        if (c != null && c.fileLog && c.file != null) {
            // No newline is added, so the caller must include one.
            append(c, text);
        }
    }

    private static void append(LogConfig c, String text) {
        // One lock for all threads keeps the size check and the write of one entry from
        // interleaving with another entry.
        synchronized (FILE_LOCK) {
            File file = c.file;
            File dir = file.getParentFile();
            // Missing parent directories are created first; if that fails, the FileWriter below
            // throws, and the entry is only reported to logcat.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The cap is in bytes: 50 MB gives 52,428,800. A missing file has length 0 and is
            // appended to. At or over the cap, append is false, so FileWriter truncates and the
            // file restarts with this entry.
            boolean append = file.length() < c.maxSizeMb * 1024 * 1024;
            try (Writer writer = new FileWriter(file, append)) {
                writer.write(text);
            } catch (IOException e) {
                // Write failures are reported only to logcat and never reach the caller.
                Log.e(TAG, "log file " + file, e);
            }
        }
    }

    /** A logger bound to one tag. */
    public static final class TagLogger {
        private final String tag;

        TagLogger(String tag) {
            // A null tag falls back to the default tag.
            this.tag = tag == null ? TAG : tag;
        }

        public void v(String format, Object... args) {
            write(Log.VERBOSE, tag, null, format, args);
        }

        public void d(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void d(Throwable t, String format, Object... args) {
            write(Log.DEBUG, tag, t, format, args);
        }

        public void debug(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void debug(Throwable t, String format, Object... args) {
            write(Log.DEBUG, tag, t, format, args);
        }

        public void log(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void log(Throwable t, String format, Object... args) {
            write(Log.DEBUG, tag, t, format, args);
        }

        public void logFormat(String format, Object... args) {
            write(Log.DEBUG, tag, null, format, args);
        }

        public void i(String format, Object... args) {
            write(Log.INFO, tag, null, format, args);
        }

        public void i(Throwable t, String format, Object... args) {
            write(Log.INFO, tag, t, format, args);
        }

        public void info(String format, Object... args) {
            write(Log.INFO, tag, null, format, args);
        }

        public void info(Throwable t, String format, Object... args) {
            write(Log.INFO, tag, t, format, args);
        }

        public void w(String format, Object... args) {
            write(Log.WARN, tag, null, format, args);
        }

        public void warn(String format, Object... args) {
            write(Log.WARN, tag, null, format, args);
        }

        public void warn(Throwable t, String format, Object... args) {
            write(Log.WARN, tag, t, format, args);
        }

        public void e(String format, Object... args) {
            write(Log.ERROR, tag, null, format, args);
        }

        public void e(Throwable t, String format, Object... args) {
            write(Log.ERROR, tag, t, format, args);
        }

        public void error(String format, Object... args) {
            write(Log.ERROR, tag, null, format, args);
        }

        public void error(Throwable t, String format, Object... args) {
            write(Log.ERROR, tag, t, format, args);
        }

        /** Writes the text as it is, e.g. a header at the top of the log file. */
        public void raw(String text) {
            // Shares the static config and file lock, so raw text lands in the same file as the
            // tagged lines.
            Logger.raw(tag, text);
        }
    }
}
