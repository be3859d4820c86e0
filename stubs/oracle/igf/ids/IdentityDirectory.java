/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.IdentityStoreConfig;
import oracle.igf.ids.config.OperationalConfig;

/**
 * An LDAP directory as a profile describes it, with the mapping of logical to LDAP attribute names.
 */
public class IdentityDirectory {

    private final Properties profile;
    private final OperationalConfig opConfig;
    private final LDAPConnection connection;

    IdentityDirectory(Properties profile, OperationalConfig opConfig) throws IDSException {
        this.profile = profile;
        this.opConfig = opConfig;
        try {
            connection = new LDAPConnection(profile.getProperty("host", "localhost"), Integer.parseInt(profile.getProperty("port", "389")),
                    profile.getProperty("bindDN"), profile.getProperty("bindPassword"));
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }

    public OperationalConfig getOperationalConfig() {
        return opConfig;
    }

    public IdentityStoreConfig getIdentityStoreConfig() {
        return new IdentityStoreConfig(profile.getProperty("userStateMode", ""));
    }

    public UserManager getUserManager() {
        return new UserManager(this, connection, profile.getProperty("userSearchBase"),
                new EntityDef(profile.getProperty("entity.commonId"), profile.getProperty("entity.mail"),
                        profile.getProperty("entity.firstname"), profile.getProperty("entity.lastname")));
    }

    /** The logical names of an LDAP attribute: those mapped to it, or its own name. */
    public List<String> getPhysicalToLogicalAttr(String physical) {
        List<String> logical = new ArrayList<String>();
        for (String key : profile.stringPropertyNames()) {
            if (key.startsWith("attr.") && profile.getProperty(key).equalsIgnoreCase(physical)) {
                logical.add(key.substring(5));
            }
        }
        if (logical.isEmpty()) {
            logical.add(physical);
        }
        return logical;
    }

    String toPhysical(String logical) {
        return profile.getProperty("attr." + logical, logical);
    }
}
