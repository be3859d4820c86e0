/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

/**
 * An entry of the identity directory.
 */
public interface Entity {

    String getAttributeValue(String attrName) throws IDSException;
}
