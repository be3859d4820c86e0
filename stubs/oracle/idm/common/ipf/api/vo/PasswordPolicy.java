/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.idm.common.ipf.api.exception.InconsistentPasswordRulesException;
import oracle.idm.common.ipf.api.vo.desc.InconsistentRulesDescription;

/**
 * A password policy: the length a password must have, and how many failed logins lock a user for
 * how many minutes. A rule that is not set (null) does not apply. The policy store fills the fields.
 */
public class PasswordPolicy {

    private String id;
    private String name;
    private Integer minLength;
    private Integer maxLength;
    private Integer maxLoginAttempts;
    private Integer lockoutDuration;

    public PasswordPolicy() {
    }

    public PasswordPolicy(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Integer getMaxLoginAttempts() {
        return maxLoginAttempts;
    }

    /** Minutes that a user locked for too many failed logins stays locked. */
    public Integer getLockoutDuration() {
        return lockoutDuration;
    }

    /** Throws when rules contradict each other, with a description of each contradiction. */
    public void validatePolicy(Locale preferredLocale) throws InconsistentPasswordRulesException {
        List<InconsistentRulesDescription> errors = new ArrayList<InconsistentRulesDescription>();
        if (minLength != null && maxLength != null && minLength > maxLength) {
            errors.add(new InconsistentRulesDescription("The minimum length " + minLength + " is over the maximum length " + maxLength));
        }
        if (lockoutDuration != null && lockoutDuration > 0 && (maxLoginAttempts == null || maxLoginAttempts <= 0)) {
            errors.add(new InconsistentRulesDescription("A lockout duration needs a maximum number of failed logins"));
        }
        if (!errors.isEmpty()) {
            throw new InconsistentPasswordRulesException(errors);
        }
    }

    /** Whether the password has a length that the policy allows. */
    public PasswordValidationResult validatePassword(UserStatus.PasswordChangeType pct, char[] password, UserInfo commonUserInfo) {
        boolean valid = (minLength == null || password.length >= minLength) && (maxLength == null || password.length <= maxLength);
        return new PasswordValidationResult(valid);
    }
}
