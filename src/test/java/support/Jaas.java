/*
 * Runs a JAAS login through host.Login with a configuration holding one REQUIRED entry for a given
 * module, and looks up group principals in the resulting subject.
 */
package support;

import java.security.Principal;
import java.security.acl.Group;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import host.Login;

/** A JAAS login through one login module, as the hosts run it. */
public final class Jaas {

    private Jaas() {
    }

    public static Subject login(Class<?> module, Map<String, ?> options, String user, char[] password) throws LoginException {
        // A null options map becomes an empty one, so the module always receives a map.
        final AppConfigurationEntry entry = new AppConfigurationEntry(module.getName(), LoginModuleControlFlag.REQUIRED,
                options == null ? new HashMap<String, Object>() : options);
        // The name "test" is passed to the login, but the configuration returns the same single
        // entry for any name.
        return Login.login("test", new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {entry};
            }
        }, user, password);
    }

    /** Whether the subject has the group, with the member in it (or, for a null member, empty). */
    public static boolean inGroup(Subject subject, String group, String member) {
        // The first Group with a matching name decides the answer; later groups with the same name
        // are never looked at.
        for (Principal principal : subject.getPrincipals()) {
            if (principal instanceof Group && principal.getName().equals(group)) {
                Group found = (Group) principal;
                // For a null member this is true only if the group has no members; otherwise
                // membership is checked with a SimplePrincipal of that name.
                return member == null ? !found.members().hasMoreElements() : found.isMember(new org.jboss.security.SimplePrincipal(member));
            }
        }
        return false;
    }
}
