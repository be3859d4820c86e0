/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.vo;

/**
 * Names a user: by a value of the given type (its login), or by its common id.
 */
public class UserId {

    public enum Type {
        LOGIN
    }

    private final Type type;
    private final String realm;
    private final String value;
    private final String commonId;

    public UserId(Type type, String realm, String value, String commonId) {
        this.type = type;
        this.realm = realm;
        this.value = value;
        this.commonId = commonId;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getCommonId() {
        return commonId;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
