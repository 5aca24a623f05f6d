// Stand-in of the platform: a log with {} placeholders, written to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    /** Logged at FINE. */
    public void info(String format, Object... args) {
        // Unlike the platform log, info is hidden at java.util.logging's default INFO level.
        log(Level.FINE, format, args);
    }

    /** Logged at SEVERE; a Throwable as the last argument is attached too. */
    public void error(String format, Object... args) {
        log(Level.SEVERE, format, args);
    }

    private void log(Level level, String format, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder message = new StringBuilder();
        int from = 0;
        int at = format.indexOf("{}");
        for (int i = 0; at >= 0 && i < args.length; i++) {
            message.append(format, from, at).append(args[i]);
            from = at + 2;
            at = format.indexOf("{}", from);
        }
        message.append(format.substring(from));
        Object last = args.length == 0 ? null : args[args.length - 1];
        logger.log(level, message.toString(), last instanceof Throwable ? (Throwable) last : null);
    }
}
