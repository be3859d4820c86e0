/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

public class SearchOptions extends ReadOptions {

    private SearchScope searchScope = SearchScope.SUBTREE;
    private int pageSize;

    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

    public SearchScope getSearchScope() {
        return searchScope;
    }

    /** At most this many entries are read (0: no limit). */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}
