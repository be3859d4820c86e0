/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.vo.desc;

/**
 * How two rules of a password policy contradict each other.
 */
public class InconsistentRulesDescription {

    private final String description;

    public InconsistentRulesDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
