/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchResultEntry;

/**
 * A user entry, with the attributes that its search asked for.
 */
public class User implements Entity {

    private final IdentityDirectory directory;
    private final LDAPConnection connection;
    private final SearchResultEntry entry;

    User(IdentityDirectory directory, LDAPConnection connection, SearchResultEntry entry) {
        this.directory = directory;
        this.connection = connection;
        this.entry = entry;
    }

    public String getAttributeValue(String attrName) {
        return entry.getAttributeValue(directory.toPhysical(attrName));
    }

    public void modify(List<ModAttribute> attrs, ModifyOptions options) throws IDSException {
        List<Modification> modifications = new ArrayList<Modification>();
        for (ModAttribute attr : attrs) {
            List<String> values = new ArrayList<String>();
            if (attr.getValue() instanceof Collection) {
                for (Object value : (Collection<?>) attr.getValue()) {
                    values.add(String.valueOf(value));
                }
            } else if (attr.getValue() != null) {
                values.add(String.valueOf(attr.getValue()));
            }
            ModificationType type = attr.getModType() == ModAttribute.ModType.ADD_VALUE ? ModificationType.ADD : ModificationType.REPLACE;
            modifications.add(new Modification(type, directory.toPhysical(attr.getName()), values.toArray(new String[values.size()])));
        }
        try {
            connection.modify(entry.getDN(), modifications);
        } catch (LDAPException e) {
            throw new IDSException(e);
        }
    }
}
