/*
 * Stand-in for the outside utility library candle.kjr.util: message formatting in which a single
 * quote of the pattern stands for itself.
 */
package candle.kjr.util;

import java.text.MessageFormat;

public final class FixMessageFormat {

    private FixMessageFormat() {
    }

    public static String format(String pattern, Object[] args) {
        return MessageFormat.format(pattern.replace("'", "''"), args);
    }
}
