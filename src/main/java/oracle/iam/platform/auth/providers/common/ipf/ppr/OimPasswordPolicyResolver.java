/*
 * Picks the password policy that applies to a user. An organizationId in a Map app context wins.
 * Otherwise an existing user's home organization is read from the identity store. A new user, or
 * one with no home organization, gets the Top organization's policy. An organization without its
 * own policy takes its parent's, which is looked up again through the repository. Every failure
 * surfaces as ConfigException.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.platform.auth.providers.common.ipf.ppr.repos.UserOrgRepository;
import oracle.iam.platform.auth.providers.common.ipf.ppr.repos.UserOrgRepositoryImpl;
import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.Organization;
import oracle.idm.common.ipf.api.exception.ConfigException;
import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.PasswordPolicyDpi;

public class OimPasswordPolicyResolver implements PasswordPolicyDpi {

	private UserOrgRepository userOrgRepository = new UserOrgRepositoryImpl();
	private static final String TOP_ORGANIZATION_NAME = "Top";
	private static final String HOME_ORG_ATTRIBUTE = "orclorgkey";
	public static final String ORG_ID = "organizationId";

	@Override
	public void init(Object appContext) {
	}

	public PasswordPolicy getApplicablePolicy(UserId userId, IdentityStoreDpi identityStoreDpi, Object appContext)
			throws ConfigException {
		return getApplicablePolicy(userId, identityStoreDpi, null, appContext);
	}

	public PasswordPolicy getApplicablePolicy(UserId userId, IdentityStoreDpi identityStoreDpi, Locale locale,
			Object appContext) throws ConfigException {
		try {
			PasswordPolicy passwordPolicy = null;

			//get it from the organization id in appContext
			if(appContext != null && appContext instanceof Map && ((Map)appContext).get(ORG_ID) != null) {
				String orgID = ((Map)appContext).get(ORG_ID).toString();
				passwordPolicy =  getPolicyForOrganization( orgID);
			} else if (!isNewUser(userId)) {
				passwordPolicy = getAppicablePolicyForExistingUser(userId, identityStoreDpi, appContext);
			}else {
				passwordPolicy = getSystemDefaultPolicy();
			}
			return passwordPolicy;
		} catch (UserDataException e) {
			throw new ConfigException(e);
		} catch (OperationNotSupportedException e) {
			throw new ConfigException(e);
		} catch (Exception e) {
			// Checked and unchecked exceptions alike are wrapped in ConfigException, the only
			// exception this method declares.
			throw new ConfigException(e);
		}
	}

	private PasswordPolicy getAppicablePolicyForExistingUser(UserId userId, IdentityStoreDpi identityStoreDpi,
			Object appContext) throws UserDataException, OperationNotSupportedException {
		PasswordPolicy passwordPolicy = null;
		//get policy applicable to user based on the home organization
		List<String> retAttrs = new ArrayList<String>(1);
		retAttrs.add(HOME_ORG_ATTRIBUTE);
		// Only the home organization key is requested. If it has no value, the user falls back to
		// the Top policy.
		Map<String, Object> userInfo = identityStoreDpi.getAttributes(userId, retAttrs, null);
		Object homeOrgKey = userInfo.get(HOME_ORG_ATTRIBUTE);
		if (homeOrgKey != null) {
			passwordPolicy = getPolicyForOrganization(homeOrgKey.toString());
		} else {
			//get the top org password policy
			passwordPolicy = getSystemDefaultPolicy();
		}
		return passwordPolicy;
	}

	private PasswordPolicy getPolicyForOrganization(String homeOrgKey) {
		Organization org = userOrgRepository.getOrganization(homeOrgKey,false);
		return getApplicablePolicy(org);
	}

	public PasswordPolicy getSystemDefaultPolicy() {
		return getTopOrgPasswordPolicy();
	}

	private PasswordPolicy getTopOrgPasswordPolicy() {
		Organization top = userOrgRepository.getOrganization(TOP_ORGANIZATION_NAME,true);
		return top.getPasswordPolicy();
	}

	/**
	 * Walks up the parent chain with one repository lookup per level and stops at the first policy
	 * found. If no ancestor has one, the result is null, not the Top policy.
	 */
	private PasswordPolicy getApplicablePolicy(Organization org) {

		PasswordPolicy policy = org.getPasswordPolicy();
		if (policy != null) {
			return policy;
		}
		Object parentKey = org.getParent();
		if (parentKey != null) {
			policy = getPolicyForOrganization(parentKey.toString());
			return policy;
		}
		return null;
	}
	
	/**
	 * A user is new when there is no id, or when neither a usable typed id nor a common id is
	 * present. Type null, value "jdoe" and common id "" is new; type set, value "" and common id
	 * "42" is not.
	 */
	private boolean isNewUser(UserId userId) {
		return userId == null
				|| ((userId.getType() == null || !isValidValue(userId.getValue()))
						&& (!isValidValue(userId.getCommonId())));
	}
	
	private boolean isValidValue(String val) {
		return (val != null && !val.isEmpty());
	}

}
