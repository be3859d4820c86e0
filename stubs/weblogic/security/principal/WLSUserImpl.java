/*
 * Stand-in for weblogic.security.principal.WLSUserImpl, which no registry serves: only what this project calls.
 */
package weblogic.security.principal;

public class WLSUserImpl extends WLSAbstractPrincipal {

    public WLSUserImpl(String name) {
        super(name);
    }
}
