package app.ads.internal;

import android.util.Log;

/**
 * A logger bound to one tag (usually the simple name of the class that owns it). Whether a level
 * is written is decided once for all loggers: INFO and above by default.
 */
public final class Logger {
    private static volatile int logLevel = Log.INFO;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public static boolean isLoggable(int level) {
        return level >= logLevel;
    }
}
