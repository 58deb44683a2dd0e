/*
 * Stand-in for the host platform's logger: writes to java.util.logging, with "{}" placeholders
 * filled in order.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String msg, Object... args) {
        log(Level.INFO, msg, args);
    }

    public void debug(String msg, Object... args) {
        log(Level.FINE, msg, args);
    }

    public void warn(String msg, Object... args) {
        log(Level.WARNING, msg, args);
    }

    public void error(String msg, Object... args) {
        log(Level.SEVERE, msg, args);
    }

    public void error(Throwable e) {
        logger.log(Level.SEVERE, String.valueOf(e), e);
    }

    public void info(Throwable e) {
        logger.log(Level.INFO, String.valueOf(e), e);
    }

    public void warn(Throwable e) {
        logger.log(Level.WARNING, String.valueOf(e), e);
    }

    private void log(Level level, String msg, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        Throwable thrown = null;
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        String text = String.valueOf(msg);
        int at;
        while ((at = text.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
            sb.append(text, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(text.substring(from));
        if (args != null && args.length > argIndex && args[args.length - 1] instanceof Throwable) {
            thrown = (Throwable) args[args.length - 1];
        }
        logger.log(level, sb.toString(), thrown);
    }
}
