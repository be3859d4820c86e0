/*
 * Stand-in for WebSphere's com.ibm.ws.security.auth.j2c.WSPrincipalMappingLoginModule, which no registry serves: only what this project calls.
 */
package com.ibm.ws.security.auth.j2c;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the user name and password of an authentication alias from the server's configuration:
 * the entries "alias.username" and "alias.password" of authdata.properties on the class path.
 */
public class WSPrincipalMappingLoginModule {

    public static Properties getAuthData(String alias) throws IOException {
        Properties aliases = new Properties();
        InputStream in = WSPrincipalMappingLoginModule.class.getClassLoader().getResourceAsStream("authdata.properties");
        if (in == null) {
            throw new IOException("authdata.properties is not on the class path");
        }
        try {
            aliases.load(in);
        } finally {
            in.close();
        }
        Properties authData = new Properties();
        for (String name : new String[] {"username", "password"}) {
            String value = aliases.getProperty(alias + "." + name);
            if (value != null) {
                authData.setProperty(name, value);
            }
        }
        return authData;
    }
}
