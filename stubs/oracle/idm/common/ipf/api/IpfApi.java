/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api;

import java.util.Locale;

import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

/**
 * The password flow: the policy that applies to a user, and the user's status, read from and
 * written to the identity store.
 */
public interface IpfApi {

    /** Where the user's state is kept: in the store's own attributes, or as its DPI gives it. */
    enum Mode {
        ORACLE, GET_FROM_IDSTORE_DPI
    }

    PasswordPolicy getApplicablePasswordPolicy(UserId userId, Locale locale, Object appContext) throws PasswordManagementException;

    UserInfo getInfo(UserId userId, int infoLevel, Locale locale, PasswordPolicy policy, Object options, Object appContext)
            throws PasswordManagementException;

    void setInfo(UserInfo userInfo, int infoLevel, boolean statusOnly, Object appContext) throws PasswordManagementException;

    void unlock(UserId userId, String reason, Object appContext) throws PasswordManagementException;
}
