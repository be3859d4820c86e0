/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids.config;

/**
 * The attributes that hold a user's well-known data.
 */
public class EntityDef {

    private final String commonIdAttribute;
    private final String mailAttribute;
    private final String firstnameAttribute;
    private final String lastnameAttribute;

    public EntityDef(String commonIdAttribute, String mailAttribute, String firstnameAttribute, String lastnameAttribute) {
        this.commonIdAttribute = commonIdAttribute;
        this.mailAttribute = mailAttribute;
        this.firstnameAttribute = firstnameAttribute;
        this.lastnameAttribute = lastnameAttribute;
    }

    public String getCommonIdAttribute() {
        return commonIdAttribute;
    }

    public String getMailAttribute() {
        return mailAttribute;
    }

    public String getFirstnameAttribute() {
        return firstnameAttribute;
    }

    public String getLastnameAttribute() {
        return lastnameAttribute;
    }
}
