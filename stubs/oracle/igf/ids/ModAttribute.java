/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids;

/**
 * A change of an attribute (by its logical name): by default its values are replaced by the value
 * given (none for null); ADD_VALUE adds the value, or each value of a collection.
 */
public class ModAttribute {

    public enum ModType {
        REPLACE, ADD_VALUE
    }

    private final String name;
    private final Object value;
    private final ModType modType;

    public ModAttribute(String name, Object value) {
        this(name, value, ModType.REPLACE);
    }

    public ModAttribute(String name, Object value, ModType modType) {
        this.name = name;
        this.value = value;
        this.modType = modType;
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }

    ModType getModType() {
        return modType;
    }
}
