/*
 * Reads the tenant from the calling thread's ContextManager context, so it reflects what
 * loadWrappedContext last set on that thread; either value is null if never set.
 */
package oracle.iam.platform.context.tenant;

import oracle.iam.platform.context.ContextManager;

/**
 * Resolves the tenant of the current context.
 */
public class TenantContextResolver {

    private static final TenantContextResolver INSTANCE = new TenantContextResolver();

    public static TenantContextResolver getInstance() {
        return INSTANCE;
    }

    public TenantInfoWrapper getTenantInfo() {
        return new TenantInfoWrapper(ContextManager.getTenantId(), ContextManager.getTenantName());
    }
}
