package com.ibm.tivoli.monitoring.install.utils.ras;

import com.ibm.tivoli.monitoring.install.nls.in.Messages;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace and log of the install tools, written to java.util.logging under the calling class and
 * method.
 */
public final class RAS {

    private static final Logger LOGGER = Logger.getLogger("com.ibm.tivoli.monitoring.install");

    private RAS() {
    }

    public static void entry(RASLevel level, Object... args) {
        log(level.getLevel(), "ENTRY " + Arrays.deepToString(args), null);
    }

    public static void exit(RASLevel level) {
        log(level.getLevel(), "RETURN", null);
    }

    public static void exit(RASLevel level, Object result) {
        log(level.getLevel(), "RETURN " + result, null);
    }

    public static void traceText(RASLevel level, String text) {
        log(level.getLevel(), text, null);
    }

    public static void exception(Throwable t) {
        log(Level.FINE, "THROW", t);
    }

    /** Logs the message of the given key at LOG_INFO. */
    public static void logText(String msgKey) {
        log(RASLevel.LOG_INFO.getLevel(), Messages.getString(msgKey), null);
    }

    private static void log(Level level, String text, Throwable t) {
        if (LOGGER.isLoggable(level)) {
            // [0] is this method, [1] the public method of RAS, [2] its caller
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            LOGGER.logp(level, caller.getClassName(), caller.getMethodName(), text, t);
        }
    }
}
