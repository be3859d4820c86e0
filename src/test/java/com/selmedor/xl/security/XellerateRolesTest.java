/*
 * Checks the set behaviour of the roles group. Adding a principal twice reports false, membership
 * looks through a nested group, and removing that group drops its members.
 */
package com.selmedor.xl.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jboss.security.SimplePrincipal;
import org.junit.Test;

public class XellerateRolesTest {

    @Test
    public void membershipIncludesMembersOfNestedGroups() {
        XellerateRoles roles = new XellerateRoles();
        XellerateRoles nested = new XellerateRoles();
        nested.addMember(new SimplePrincipal("Auditor"));
        assertTrue(roles.addMember(new SimplePrincipal("User")));
        // addMember reports whether the set changed.
        assertFalse(roles.addMember(new SimplePrincipal("User")));
        roles.addMember(nested);

        assertTrue(roles.isMember(new SimplePrincipal("User")));
        // Auditor is found only through the nested group.
        assertTrue(roles.isMember(new SimplePrincipal("Auditor")));
        assertFalse(roles.isMember(new SimplePrincipal("Administrator")));

        assertTrue(roles.removeMember(nested));
        assertFalse(roles.isMember(new SimplePrincipal("Auditor")));
        // Removing a group that is no longer there reports false.
        assertFalse(roles.removeMember(nested));
    }
}
