/*
 * Checks that IPFAPIFactory.getIpfApiInstance, given an options map whose IDSTORE_TYPE is DB,
 * throws OperationNotSupportedException instead of returning an instance.
 */
package oracle.iam.platform.auth.providers.common.ipf;

import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;

public class IPFAPIFactoryTest {

    @Test
    public void anIdentityStoreOtherThanLdapIsNotSupported() throws Exception {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put(IPFConstants.IDSTORE_TYPE, "DB");
        try {
            IPFAPIFactory.getIpfApiInstance(options);
            fail("no identity store for DB");
        } catch (OperationNotSupportedException expected) {
        }
    }
}
