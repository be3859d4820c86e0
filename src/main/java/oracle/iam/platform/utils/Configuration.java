/*
 * Reads the class-path properties resource into a table per instance, then answers the SSO and
 * multi-tenancy flags from it through get.
 */
package oracle.iam.platform.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.iam.platform.config.SSOConfig;

/**
 * The platform settings, from oim-config.properties on the class path; a system property of the
 * same name overrides an entry.
 */
public class Configuration {

    private final Properties settings = new Properties();

    public Configuration() {
        InputStream in = Configuration.class.getClassLoader().getResourceAsStream("oim-config.properties");
        // A missing resource is not an error: the table stays empty, so each flag comes only from
        // a system property, or else is false.
        if (in != null) {
            try {
                settings.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("oim-config.properties cannot be read", e);
            }
        }
    }

    private String get(String name) {
        return System.getProperty(name, settings.getProperty(name));
    }

    public SSOConfig getSSOConfig() {
        // parseBoolean gives false for null or for anything other than "true" in any letter case.
        return new SSOConfig(Boolean.parseBoolean(get("sso.enabled")));
    }

    public boolean isMultiTenancyEnabled() {
        return Boolean.parseBoolean(get("multitenancy.enabled"));
    }
}
