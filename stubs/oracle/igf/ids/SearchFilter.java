/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

/**
 * A condition on an attribute (by its logical name).
 */
public class SearchFilter {

    public enum Operator {
        EQUALS
    }

    private final String attribute;
    private final Operator operator;
    private final String value;

    public SearchFilter(String attribute, Operator operator, String value) {
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
    }

    String getAttribute() {
        return attribute;
    }

    String getValue() {
        return value;
    }
}
