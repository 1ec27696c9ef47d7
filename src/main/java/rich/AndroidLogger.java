/*
 * Routes SDK log calls into LogUtil. Each level method goes through log, which asks getLogFlags
 * whether the message goes to the console, the file or both. dispatch then makes at most one
 * LogUtil.write call with the matching booleans. init installs a new instance through
 * BaseLogger.setLogger.
 */
package rich;

import android.util.Log;

import com.cmcm.cmgame.log.LogUtil;

public class AndroidLogger extends BaseLogger {
    /**
     * Static, so it is built once when the class loads, and the settings file is read only at that
     * point.
     */
    private static LogUtil.Filter filter = new LogFilterConfig();

    public static void init() {
        BaseLogger.setLogger(new AndroidLogger());
    }

    @Override
    public void debug(String tag, String msg) {
        log(LogUtil.Filter.Level.DEBUG, tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        log(LogUtil.Filter.Level.INFO, tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        log(LogUtil.Filter.Level.ERROR, tag, msg);
    }

    @Override
    public void exception(String tag, String msg, Throwable e) {
        error(tag, msg + "\n" + Log.getStackTraceString(e));
    }

    @Override
    public boolean isEnabled() {
        return DebugConfig.isDebugMode();
    }

    public void log(LogUtil.Filter.Level level, String tag, String msg) {
        dispatch(level, tag, msg, getLogFlags(level, tag));
    }

    // Flag 2 marks console output, flag 4 marks file output
    public int getLogFlags(LogUtil.Filter.Level level, String tag) {
        // Debug mode bypasses the filter entirely: 6 means console and file together.
        if (isEnabled()) {
            return 6;
        }
        int logFlags = 0;
        // Without external storage nothing is written, not even to the console, unless debug mode
        // is on.
        if (!LogUtil.sdcardAvailable) {
            return 0;
        }
        if (filter.isFileEnabled(level, tag)) {
            logFlags = 0 | 4;
        }
        if (filter.isConsoleEnabled(level, tag)) {
            return logFlags | 2;
        }
        return logFlags;
    }

    public void dispatch(LogUtil.Filter.Level level, String tag, String msg, int logFlags) {
        // The combined mask is checked first. For example, flags of 4 alone skip the first two
        // branches and write to the file only, while 0 writes nothing.
        if ((logFlags & 6) == 6) {
            LogUtil.write(level, tag, msg, true, true);
        } else if ((logFlags & 2) == 2) {
            LogUtil.write(level, tag, msg, true, false);
        } else if ((logFlags & 4) == 4) {
            LogUtil.write(level, tag, msg, false, true);
        }
    }
}
