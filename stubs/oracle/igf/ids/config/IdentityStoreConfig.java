/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids.config;

/**
 * The configuration of the store behind an identity directory.
 */
public class IdentityStoreConfig {

    private final String userStateMode;

    public IdentityStoreConfig(String userStateMode) {
        this.userStateMode = userStateMode;
    }

    /** Where users' state is kept (the name of a password-flow mode). */
    public String getUserStateMode() {
        return userStateMode;
    }
}
