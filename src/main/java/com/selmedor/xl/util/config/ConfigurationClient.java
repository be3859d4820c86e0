package com.selmedor.xl.util.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Xellerate settings, from xlconfig.properties on the class path: a setting "name" under the
 * path "path" is the entry "path.name". A system property of the same name overrides the file.
 */
public class ConfigurationClient {

    private static final Properties settings = load();

    /** The settings under one path. */
    public static class ComplexSetting {

        private final String path;

        ComplexSetting(String path) {
            this.path = path;
        }

        public String getString(String name, String defaultValue) {
            String key = path + "." + name;
            return System.getProperty(key, settings.getProperty(key, defaultValue));
        }
    }

    public static ComplexSetting getComplexSettingByPath(String path) {
        return new ComplexSetting(path);
    }

    private static Properties load() {
        Properties properties = new Properties();
        InputStream in = ConfigurationClient.class.getClassLoader().getResourceAsStream("xlconfig.properties");
        if (in != null) {
            try {
                properties.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("xlconfig.properties cannot be read", e);
            }
        }
        return properties;
    }
}
