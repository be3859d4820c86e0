/*
 * Tells whether a WebLogic server is still starting, judged from its runtime MBean state, and
 * whether the operations data source resolves in JNDI on this server. The booting answer is cached
 * in a static flag that only moves from true to false.
 */
package oracle.iam.platform.auth.providers.common.ipf;

import java.security.AccessController;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import weblogic.management.provider.ManagementService;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

public class Util {

    /**
     * Once cleared, the flag is never set back, so later calls return false without querying the
     * MBean.
     */
    private static boolean isBooting = true;
    private static final Logger _logger = Logger.getLogger("oracle.iam.platform.auth.providers.common.ipf.Util");


    public static boolean isServerBooting(String sType) {

        if (!isBooting) {
            return false;
        }

        // For example, with type WLS while the state is STARTING, each call queries again and
        // returns true. The first call that sees RUNNING clears the flag.
        if (isBooting && IPFConstants.SERVER_TYPE_WLS.equalsIgnoreCase(sType))  {
            synchronized (Util.class) {
                if(isWLSServerStateRunning()) {
                    isBooting = false; // Server is running now.
                    return false;
                }
                else
                    return true; // Server still booting, return true
            }
        } else {
            // Other server types are treated as already started.
            isBooting = false;
            // Any other type, null included, clears the flag for good, so a later WLS call also
            // returns false.
            return false;
        }
    }

    private static boolean isWLSServerStateRunning() {

        AuthenticatedSubject kernelId = (AuthenticatedSubject)AccessController
                                .doPrivileged(PrivilegedActions.getKernelIdentityAction());

        _logger.finest("WLS Kernel Identity :" + kernelId);

        // A null runtime MBean counts as not running, so the caller keeps reporting booting.
        ServerRuntimeMBean srvrRuntime = ManagementService.getRuntimeAccess(kernelId).getServerRuntime();
        if (srvrRuntime == null) {
            _logger.finest("Server runtime mbean is NULL. Returning false");
            return false;
        }

        String state = srvrRuntime.getState();
        _logger.finest("Server state is : " +state);
        return "RUNNING".equalsIgnoreCase(state);
    }

    /* Returns true if the DS is targeted for the current server. */
    public static boolean isDSTargetedOnCurrentServer() {
        // A successful lookup counts as the data source being targeted here. Any NamingException
        // gives false, and errors on close are ignored.
        Context ctx = null;
        try {
             ctx = new InitialContext();    
             ctx.lookup (IPFConstants.DS_JNDI_NAME);
             return true;
        } catch (NamingException e) {
             return false;
        } finally {
             try {
                 if (ctx != null) ctx.close();
             } catch (NamingException e) { }
        }
    }
}
