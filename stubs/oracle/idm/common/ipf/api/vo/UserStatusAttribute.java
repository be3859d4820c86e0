/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.vo;

/**
 * The value of one user status attribute, as the library read it.
 */
public class UserStatusAttribute {

    private final Object object;

    public UserStatusAttribute(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
