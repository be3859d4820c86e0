/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.igf.ids.config.OperationalConfig;

/**
 * Opens the identity directory of a profile. A profile NAME is the class path resource
 * ids/NAME.properties: host, port, bindDN, bindPassword, userSearchBase, userStateMode, the
 * well-known attributes entity.commonId, entity.mail, entity.firstname, entity.lastname, and
 * "attr.LOGICAL=PHYSICAL" for each logical attribute name whose LDAP attribute has another name.
 * A system property NAME.KEY overrides the entry KEY.
 */
public class IdentityDirectoryFactory {

    public IdentityDirectory getIdentityDirectory(String profileName, OperationalConfig opConfig) throws IDSException {
        Properties profile = new Properties();
        InputStream in = IdentityDirectoryFactory.class.getClassLoader().getResourceAsStream("ids/" + profileName + ".properties");
        if (in == null) {
            throw new IDSException("No identity directory profile " + profileName + " (ids/" + profileName + ".properties)");
        }
        try {
            profile.load(in);
            in.close();
        } catch (IOException e) {
            throw new IDSException(e);
        }
        for (String key : profile.stringPropertyNames()) {
            profile.setProperty(key, System.getProperty(profileName + "." + key, profile.getProperty(key)));
        }
        return new IdentityDirectory(profile, opConfig);
    }
}
