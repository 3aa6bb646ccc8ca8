package com.ibm.tivoli.monitoring.install.nls.in;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the install tools, from messages.properties beside this class.
 */
public class Messages {

    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("com.ibm.tivoli.monitoring.install.nls.in.messages");

    /** Returns the text of the key, or the key itself when the bundle lacks it. */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
