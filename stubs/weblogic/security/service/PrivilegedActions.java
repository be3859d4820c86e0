/*
 * Stand-in for weblogic.security.service.PrivilegedActions, which no registry serves: only what this project calls.
 */
package weblogic.security.service;

import java.security.PrivilegedAction;

import weblogic.management.provider.ManagementService;
import weblogic.security.acl.internal.AuthenticatedSubject;

public class PrivilegedActions {

    public static PrivilegedAction<AuthenticatedSubject> getKernelIdentityAction() {
        return new PrivilegedAction<AuthenticatedSubject>() {
            public AuthenticatedSubject run() {
                return ManagementService.kernelIdentity();
            }
        };
    }
}
