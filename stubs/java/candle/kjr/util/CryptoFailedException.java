/*
 * Stand-in for the outside utility library candle.kjr.util: the failure of CRYPTO.
 */
package candle.kjr.util;

public class CryptoFailedException extends Exception {

    public CryptoFailedException(String message) {
        super(message);
    }
}
