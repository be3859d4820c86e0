/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.exception;

import java.util.List;

import oracle.idm.common.ipf.api.vo.desc.InconsistentRulesDescription;

/**
 * The rules of a password policy contradict each other; each description tells how.
 */
public class InconsistentPasswordRulesException extends PasswordManagementException {

    private final List<InconsistentRulesDescription> desc;

    public InconsistentPasswordRulesException(List<InconsistentRulesDescription> desc) {
        super(desc.toString());
        this.desc = desc;
    }

    public List<InconsistentRulesDescription> getDesc() {
        return desc;
    }
}
