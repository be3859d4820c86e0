package oracle.iam.platform.auth.providers.common.ipf.ppr.vo;

import oracle.idm.common.ipf.api.vo.PasswordPolicy;

/**
 * An organisation (table act): its key, name, the key of its parent, and its password policy if it
 * has one.
 */
public class Organization {

    private String id;
    private String name;
    private String parent;
    private OimPasswordPolicy passwordPolicy;

    public Object getParent() {
        return parent;
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }
}
