/*
 * Implements a principal group as a set of members. Membership also counts through any member that
 * is itself a group, checked recursively.
 */
package com.selmedor.xl.security;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

public class XellerateRoles
    implements Group
{

    public XellerateRoles()
    {
        principals = new HashSet();
    }

    /**
     * Returns false and leaves the set unchanged when an equal principal is already present.
     */
    public boolean addMember(Principal user)
    {
        if(principals.contains(user))
            return false;
        principals.add(user);
        return true;
    }

    public boolean removeMember(Principal user)
    {
        if(!principals.contains(user))
        {
            return false;
        } else
        {
            principals.remove(user);
            return true;
        }
    }

    public boolean isMember(Principal member)
    {
        if(principals.contains(member))
            return true;
        // Only reached when the direct set has no match. Each nested group answers for its own
        // members, so membership at any depth is found.
        for(Enumeration allPrincipals = members(); allPrincipals.hasMoreElements();)
        {
            Object principal = allPrincipals.nextElement();
            if((principal instanceof Group) && ((Group)principal).isMember(member))
                return true;
        }

        return false;
    }

    public Enumeration members()
    {
        // Copying into a vector keeps the enumeration unaffected by later additions or removals.
        Vector elements = new Vector(principals);
        return elements.elements();
    }

    public String getName()
    {
        // The name is the string form of the members, so it changes as they change; an empty group
        // gives "[]".
        return principals.toString();
    }

    HashSet principals;
}
