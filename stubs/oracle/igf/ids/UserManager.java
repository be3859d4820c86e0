/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.List;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import oracle.igf.ids.config.EntityDef;

/**
 * The users of the directory: the entries below the profile's user search base.
 */
public class UserManager {

    private final IdentityDirectory directory;
    private final LDAPConnection connection;
    private final String searchBase;
    private final EntityDef entityDef;

    UserManager(IdentityDirectory directory, LDAPConnection connection, String searchBase, EntityDef entityDef) {
        this.directory = directory;
        this.connection = connection;
        this.searchBase = searchBase;
        this.entityDef = entityDef;
    }

    public EntityDef getEntityDef() {
        return entityDef;
    }

    public ResultSet<User> searchUsers(SearchFilter filter, SearchOptions options) throws IDSException {
        List<String> attributes = new ArrayList<String>();
        for (String logical : options.getRequestedAttrs()) {
            attributes.add(directory.toPhysical(logical));
        }
        if (attributes.isEmpty()) {
            attributes.add("1.1");
        }
        SearchRequest request = new SearchRequest(searchBase,
                options.getSearchScope() == ReadOptions.SearchScope.ONELEVEL ? SearchScope.ONE : SearchScope.SUB,
                Filter.createEqualityFilter(directory.toPhysical(filter.getAttribute()), filter.getValue()),
                attributes.toArray(new String[attributes.size()]));
        request.setSizeLimit(options.getPageSize());
        List<User> users = new ArrayList<User>();
        try {
            for (SearchResultEntry entry : connection.search(request).getSearchEntries()) {
                users.add(new User(directory, connection, entry));
            }
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
        return new ResultSet<User>(users);
    }
}
