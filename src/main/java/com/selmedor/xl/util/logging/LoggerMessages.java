package com.selmedor.xl.util.logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Log message texts by key, from LoggerMessages.properties beside this class; the arguments fill
 * the {0}, {1}... places of the text. An unknown key gives the key and its arguments.
 */
public class LoggerMessages {

    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.selmedor.xl.util.logging.LoggerMessages");

    public static String getMessage(String key, Object... args) {
        try {
            return MessageFormat.format(MESSAGES.getString(key), args);
        } catch (MissingResourceException e) {
            StringBuilder text = new StringBuilder(key);
            for (Object arg : args) {
                text.append(' ').append(arg);
            }
            return text.toString();
        }
    }
}
