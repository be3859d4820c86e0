/*
 * Wraps a bundle that ResourceBundle.getBundle loads for the default locale, passes key lookups
 * and key listing to it, and reports the base name it was given.
 */
package oracle.iam.platform.utils;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of a resource class, read from the properties file of the same name
 * (for example oracle/iam/platform/auth/resources/LRB.properties).
 */
public class SuperResourceBundle extends ResourceBundle {

    private final String baseName;
    private final ResourceBundle messages;

    public SuperResourceBundle(String baseName) {
        this.baseName = baseName;
        // FORMAT_PROPERTIES makes getBundle look only for a properties file, so a class with the
        // same base name is never loaded as the bundle itself; getBundle throws
        // MissingResourceException when no file is found.
        this.messages = ResourceBundle.getBundle(baseName, Locale.getDefault(),
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    @Override
    public String getBaseBundleName() {
        return baseName;
    }

    @Override
    protected Object handleGetObject(String key) {
        return messages.containsKey(key) ? messages.getObject(key) : null;
    }

    @Override
    public Enumeration<String> getKeys() {
        return messages.getKeys();
    }
}
