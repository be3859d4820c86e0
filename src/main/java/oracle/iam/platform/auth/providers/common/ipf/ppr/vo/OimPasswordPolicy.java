package oracle.iam.platform.auth.providers.common.ipf.ppr.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oracle.idm.common.ipf.api.exception.InconsistentPasswordRulesException;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.PasswordValidationResult;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserStatus;
import oracle.idm.common.ipf.api.vo.desc.InconsistentRulesDescription;

/**
 * Password policy with creation and update audit fields. The audit fields are stored without
 * checks.
 */
public class OimPasswordPolicy extends PasswordPolicy {

    /**
     * Policy whose password validation ignores the rules and returns a fixed result.
     */
    public final static OimPasswordPolicy NULL_PASSWORD_POLICY = new OimPasswordPolicy() {
        // Ignores the pass type, the password and the user, and always returns a result built with
        // false.
        public PasswordValidationResult validatePassword(UserStatus.PasswordChangeType pct, char[] password, UserInfo commonUserInfo) {
            return new PasswordValidationResult(false);
        }
    };

    private Date create;
    private Integer createBy;
    private Date update;
    private Integer updateBy;

    /**
     * default constructor
     */
    public OimPasswordPolicy() {
    }

    /**
     * constructor with id parameter
     * @param id password policy id
     */
    public OimPasswordPolicy(String id) {
        super(id);
    }

    /**
     * Rethrows the base check's descriptions in a new exception only when there is at least one,
     * so a base exception carrying no descriptions is dropped.
     */
    @Override
    public void validatePolicy(Locale preferredLocale) throws InconsistentPasswordRulesException {
        List<InconsistentRulesDescription> errors = new ArrayList<InconsistentRulesDescription>();

        try {
            super.validatePolicy(preferredLocale);
        } catch (InconsistentPasswordRulesException e) {
            errors.addAll(e.getDesc());
        }

        if (errors.size() > 0)
            throw new InconsistentPasswordRulesException(errors);
    }

    /**
     * @param create Creation date
     */
    public void setCreate(Date create) {
        this.create = create;
    }

    /**
     * @return Creation date
     */
    public Date getCreate() {
        return create;
    }

    /**
     * @param created created by reference
     */
    public void setCreateBy(Integer created) {
        this.createBy = created;
    }

    /**
     * @return created by information
     */
    public Integer getCreateBy() {
        return createBy;
    }

    /**
     * @param update update date
     */
    public void setUpdate(Date update) {
        this.update = update;
    }

    /**
     * @return update date
     */
    public Date getUpdate() {
        return update;
    }

    /**
     * @param updatedBy updated by reference
     */
    public void setUpdateBy(Integer updatedBy) {
        this.updateBy = updatedBy;
    }

    /**
     * @return updated by information
     */
    public Integer getUpdateBy() {
        return updateBy;
    }

}
