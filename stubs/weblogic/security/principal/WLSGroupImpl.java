/*
 * Stand-in for weblogic.security.principal.WLSGroupImpl, which no registry serves: only what this project calls.
 */
package weblogic.security.principal;

public class WLSGroupImpl extends WLSAbstractPrincipal {

    public WLSGroupImpl(String name) {
        super(name);
    }
}
