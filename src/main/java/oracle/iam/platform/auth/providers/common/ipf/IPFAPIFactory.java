/*
 * Builds one process-wide IpfApi on the first call, from an LDAP identity-store resolver and a
 * password-policy resolver, and returns that same instance to every later caller. The options map
 * is read only on the call that builds the instance, and later calls ignore their argument.
 */
package oracle.iam.platform.auth.providers.common.ipf;

import java.util.Map;

import oracle.iam.platform.auth.providers.common.ipf.ppr.OimPasswordPolicyResolver;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.IpfApiMgr;
import oracle.idm.common.ipf.api.exception.ConfigException;
import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.PasswordPolicyDpi;

public class IPFAPIFactory {

    private static volatile IpfApi ipfApi = null;
    private static final Object LOCK = new Object();

    public static IpfApi getIpfApiInstance(final Map<String, ?> options) throws ConfigException, OperationNotSupportedException{
        // Double-checked locking reads the volatile field once outside the lock and again inside
        // it, so only one thread builds the instance and the others see it fully set.
        IpfApi result = ipfApi;
        if (result == null) {
            synchronized (LOCK) {
                result = ipfApi;
                if (result == null){

                    // A missing IDSTORE_TYPE entry becomes the string "null" through
                    // String.valueOf, so it fails the LDAP test and reaches the exception below.
                    IdentityStoreDpi iDpi = IPFConstants.LDAP_IDSTORE.equalsIgnoreCase(String.valueOf(options.get(IPFConstants.IDSTORE_TYPE))) 
                                            ? new IdentityStoreResolver(options) : null; 
                    if (iDpi == null) {
                        throw new OperationNotSupportedException("Identity store type not supported: " + options.get(IPFConstants.IDSTORE_TYPE));
                    }
                    iDpi.init(null);
                    PasswordPolicyDpi pDpi = new OimPasswordPolicyResolver();
                    pDpi.init(null);

                    ipfApi = result = IpfApiMgr.getIpfApi(null, IpfApi.Mode.GET_FROM_IDSTORE_DPI, iDpi, pDpi, null);
                }
            }
        }
        return result;
    }
}
