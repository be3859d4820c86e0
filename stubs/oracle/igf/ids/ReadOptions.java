/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a read: the attributes wanted, and for a search its scope.
 */
public class ReadOptions {

    public enum SearchScope {
        ONELEVEL, SUBTREE
    }

    private List<String> requestedAttrs = new ArrayList<String>();

    public void setRequestedAttrs(List<String> requestedAttrs) {
        this.requestedAttrs = requestedAttrs;
    }

    public List<String> getRequestedAttrs() {
        return requestedAttrs;
    }
}
