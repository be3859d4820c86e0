/*
 * Serializable principal whose equality and hash depend only on its name.
 */
package oracle.iam.platform.auth.providers.was;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal that OIMWASLoginModule puts into the subject of a logged-in user.
 */
public class OIMWASPrincipal implements Principal, Serializable {

    private final String name;

    public OIMWASPrincipal(String name) {
        // The name must be non-null, because equals and hashCode call methods on it.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to another OIMWASPrincipal with exactly the same name, including case; other
        // principal classes never match.
        return other instanceof OIMWASPrincipal && name.equals(((OIMWASPrincipal) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "OIMWASPrincipal(" + name + ")";
    }
}
