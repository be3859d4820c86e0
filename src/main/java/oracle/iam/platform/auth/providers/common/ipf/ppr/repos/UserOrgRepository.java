/*
 * Lookup contract for organizations by name or by id, and for a policy id by policy name.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr.repos;

import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.Organization;

public interface UserOrgRepository {
	public Organization getOrganization(String identifier, boolean isOrgName);
	public String getPolicyKey(String name);

}
