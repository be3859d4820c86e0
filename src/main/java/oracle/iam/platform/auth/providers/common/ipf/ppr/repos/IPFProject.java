/*
 * Builds the object-relational mapping in code and registers two descriptors on the project. Each
 * descriptor maps attributes to columns by name. The organisation descriptor adds a one-to-one
 * link that joins on the policy key.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr.repos;

import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.OimPasswordPolicy;
import oracle.iam.platform.auth.providers.common.ipf.ppr.vo.Organization;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.sessions.Project;

/**
 * The TopLink mapping that META-INF/ipf-ppr-session.xml names: organisations (table act) with their
 * password policies (table pwr).
 */
public class IPFProject extends Project {

    public IPFProject() {
        setName("ipf");

        RelationalDescriptor policy = new RelationalDescriptor();
        policy.setJavaClass(OimPasswordPolicy.class);
        policy.setTableName("pwr");
        // pwr_key is both the identity of each policy object and the target of the organisation's
        // foreign key.
        policy.setPrimaryKeyFieldName("pwr_key");
        policy.addDirectMapping("id", "pwr_key");
        policy.addDirectMapping("name", "pwr_name");
        policy.addDirectMapping("minLength", "pwr_min_length");
        policy.addDirectMapping("maxLength", "pwr_max_length");
        policy.addDirectMapping("maxLoginAttempts", "pwr_max_login_attempts");
        policy.addDirectMapping("lockoutDuration", "pwr_lockout_duration");
        addDescriptor(policy);

        RelationalDescriptor organization = new RelationalDescriptor();
        organization.setJavaClass(Organization.class);
        organization.setTableName("act");
        organization.setPrimaryKeyFieldName("act_key");
        organization.addDirectMapping("id", "act_key");
        organization.addDirectMapping("name", "act_name");
        // parent holds parent_key as a plain value rather than a mapped reference, so the parent
        // organisation has to be looked up separately.
        organization.addDirectMapping("parent", "parent_key");
        OneToOneMapping passwordPolicy = new OneToOneMapping();
        passwordPolicy.setAttributeName("passwordPolicy");
        passwordPolicy.setReferenceClass(OimPasswordPolicy.class);
        // act.pwr_key refers to pwr.pwr_key; a null act.pwr_key leaves passwordPolicy null.
        passwordPolicy.addForeignKeyFieldName("act.pwr_key", "pwr.pwr_key");
        // Without indirection the policy loads together with the organisation, which the plain
        // OimPasswordPolicy field type needs because it cannot hold a value holder.
        passwordPolicy.dontUseIndirection();
        organization.addMapping(passwordPolicy);
        addDescriptor(organization);
    }
}
