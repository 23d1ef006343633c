package util;

/**
 * The engine's logger with the short names the controllers use.
 */
public class Logger extends logging.Logger {

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }
}
