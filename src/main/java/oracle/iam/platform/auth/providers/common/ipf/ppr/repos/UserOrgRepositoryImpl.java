/*
 * Reads organizations and password policies with the persistence session, acquiring a fresh client
 * session from the shared server session on each call.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr.repos;

import java.util.Vector;

import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.OimPasswordPolicy;
import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.Organization;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ServerSession;

public class UserOrgRepositoryImpl implements UserOrgRepository {

	/**
	 * Casts to ServerSession, so the configured ipf session must be a server session for this to
	 * work.
	 */
	protected Session getToplinkSession() {
		ServerSession session = (ServerSession) ToplinkSessionProvider.getSession();
		return session.acquireClientSession();
	}

	@Override
	public Organization getOrganization(String identifier, boolean isOrgName) {
		ExpressionBuilder eb = new ExpressionBuilder(Organization.class);
		Expression exp = null;
		// Both matches ignore case, so "top" finds the Top organization. readObject returns one
		// match or null.
		if (isOrgName) {
			exp = eb.get("name").equalsIgnoreCase(identifier);
		} else {
			exp = eb.get("id").equalsIgnoreCase(identifier);
		}
		Organization organization = (Organization) getToplinkSession().readObject(Organization.class, exp);
		return organization;
	}

	@Override
	public String getPolicyKey(String name) {
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression exp = eb.get("name").equal(name);
		// The name match here is exact and case-sensitive. Only the first result's id is returned,
		// or null when none match.
		Vector policies = getToplinkSession().readAllObjects(OimPasswordPolicy.class, exp);
		OimPasswordPolicy policy = null;
		if (policies != null && policies.size() > 0) {
			// Assuming name based search will yield unique tuples
			policy = (OimPasswordPolicy) policies.get(0);
		}
		if (policy != null) {
			return policy.getId();
		}
		return null;
	}

}
