/*
 * Stand-in for weblogic.management.provider.ManagementService, which no registry serves: only what this project calls.
 */
package weblogic.management.provider;

import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * Access to the server's runtime, for the kernel identity only. The server (here the WebLogic
 * host stand-in) registers its runtime with setServerRuntime; until then there is none.
 */
public class ManagementService {

    private static final AuthenticatedSubject KERNEL_ID = new AuthenticatedSubject();
    private static volatile ServerRuntimeMBean serverRuntime;

    public static AuthenticatedSubject kernelIdentity() {
        return KERNEL_ID;
    }

    public static void setServerRuntime(ServerRuntimeMBean runtime) {
        serverRuntime = runtime;
    }

    public static RuntimeAccess getRuntimeAccess(final AuthenticatedSubject kernelId) {
        if (kernelId != KERNEL_ID) {
            throw new SecurityException("Only the kernel identity has access to the server runtime");
        }
        return new RuntimeAccess() {
            public ServerRuntimeMBean getServerRuntime() {
                return serverRuntime;
            }
        };
    }
}
