/*
 * Stand-in for weblogic.management.provider.RuntimeAccess, which no registry serves: only what this project calls.
 */
package weblogic.management.provider;

import weblogic.management.runtime.ServerRuntimeMBean;

public interface RuntimeAccess {

    ServerRuntimeMBean getServerRuntime();
}
