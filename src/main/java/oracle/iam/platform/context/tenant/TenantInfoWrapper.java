package oracle.iam.platform.context.tenant;

/**
 * The tenant of a context: its id and name.
 */
public class TenantInfoWrapper {

    private final String tenantId;
    private final String tenantName;

    public TenantInfoWrapper(String tenantId, String tenantName) {
        this.tenantId = tenantId;
        this.tenantName = tenantName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }
}
