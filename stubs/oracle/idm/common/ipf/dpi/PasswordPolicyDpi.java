/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.dpi;

import java.util.Locale;

import oracle.idm.common.ipf.api.exception.ConfigException;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.UserId;

/**
 * What the library needs of a password policy store: the policy that applies to a user.
 */
public interface PasswordPolicyDpi {

    void init(Object appContext);

    PasswordPolicy getApplicablePolicy(UserId userId, IdentityStoreDpi identityStoreDpi, Object appContext) throws ConfigException;

    PasswordPolicy getApplicablePolicy(UserId userId, IdentityStoreDpi identityStoreDpi, Locale locale, Object appContext)
            throws ConfigException;
}
