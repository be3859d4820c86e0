/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.schema;

/**
 * The user status attributes that the library keeps in the identity store, each under the
 * physical attribute name it has there.
 */
public final class AttributeSchema {

    public enum Id {
        ENABLED_FLAG("orclAccountEnabled"),
        LOCKED_FLAG("orclUserAccountLocked"),
        LOCKED_REASON("orclLockedReason"),
        LOCKED_ON_DATE("orclUserLockedOnDate"),
        LOGIN_ATTEMPTS("orclLoginAttemptsCtr"),
        LAST_SUCCESSFUL_LOGIN_DATE("orclLastSuccessfulLoginDate"),
        LAST_FAILED_LOGIN_DATE("orclLastFailedLoginDate");

        private final String physicalName;

        Id(String physicalName) {
            this.physicalName = physicalName;
        }

        public String getPhysicalName() {
            return physicalName;
        }
    }

    /** Why a user is locked. */
    public enum LockedReason {
        TOO_MANY_LOGIN_ATTEMPTS, ADMINISTRATOR
    }

    private AttributeSchema() {
    }
}
