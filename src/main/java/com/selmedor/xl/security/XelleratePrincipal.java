package com.selmedor.xl.security;

import org.jboss.security.SimplePrincipal;

/**
 * The principal of a user logged in through the Xellerate login modules.
 */
public class XelleratePrincipal extends SimplePrincipal {

    public XelleratePrincipal(String name) {
        super(name);
    }
}
