/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

import java.util.Iterator;
import java.util.List;

/**
 * The entries a search found, read one after the other.
 */
public class ResultSet<T extends Entity> {

    private final Iterator<T> entries;

    ResultSet(List<T> entries) {
        this.entries = entries.iterator();
    }

    public boolean hasMore() {
        return entries.hasNext();
    }

    public T getNext() {
        return entries.next();
    }
}
