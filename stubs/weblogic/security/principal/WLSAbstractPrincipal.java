/*
 * Stand-in for WebLogic's principal base class, which no registry serves: only what this project calls.
 */
package weblogic.security.principal;

import java.security.Principal;

/**
 * A principal named by its constructor argument; principals of the same class and name are equal.
 */
public abstract class WLSAbstractPrincipal implements Principal {

    private final String name;

    protected WLSAbstractPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && name.equals(((WLSAbstractPrincipal) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
