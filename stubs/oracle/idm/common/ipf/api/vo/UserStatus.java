/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.vo;

import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import oracle.idm.common.ipf.api.schema.AttributeSchema;
import oracle.idm.common.ipf.api.schema.AttributeSchema.Id;
import oracle.idm.common.ipf.api.schema.AttributeSchema.LockedReason;

/**
 * A user's status: its status attributes as stored, read under the policy that applies to it.
 * A user locked for too many failed logins counts as locked only until the policy's lockout
 * duration has passed.
 */
public class UserStatus {

    /** Who changes a password. */
    public enum PasswordChangeType {
        USER_CHANGE, ADMIN_RESET
    }

    private final Map<Id, UserStatusAttribute> attrs;
    private final Set<Id> changed = EnumSet.noneOf(Id.class);
    private final PasswordPolicy policy;

    public UserStatus(Map<Id, UserStatusAttribute> attrs, PasswordPolicy policy) {
        this.attrs = new EnumMap<Id, UserStatusAttribute>(Id.class);
        this.attrs.putAll(attrs);
        this.policy = policy;
    }

    /** The status attributes as stored. */
    public Map<Id, UserStatusAttribute> getAttrs() {
        return attrs;
    }

    /** The attributes changed since the status was read: those that writing it stores. */
    public Set<Id> getChangedAttrs() {
        return changed;
    }

    private void set(Id id, Object value) {
        attrs.put(id, new UserStatusAttribute(value));
        changed.add(id);
    }

    private Object get(Id id) {
        UserStatusAttribute attr = attrs.get(id);
        return attr == null ? null : attr.getObject();
    }

    public boolean isEnabledFlag() {
        return !Boolean.FALSE.equals(get(Id.ENABLED_FLAG));
    }

    public boolean isLockedFlag() {
        if (!Boolean.TRUE.equals(get(Id.LOCKED_FLAG))) {
            return false;
        }
        Date lockedOn = (Date) get(Id.LOCKED_ON_DATE);
        Integer minutes = policy == null ? null : policy.getLockoutDuration();
        boolean lockoutOver = get(Id.LOCKED_REASON) == LockedReason.TOO_MANY_LOGIN_ATTEMPTS && lockedOn != null
                && minutes != null && minutes > 0 && lockedOn.getTime() + minutes * 60000L <= System.currentTimeMillis();
        return !lockoutOver;
    }

    public int getLoginAttempts() {
        Integer attempts = (Integer) get(Id.LOGIN_ATTEMPTS);
        return attempts == null ? 0 : attempts;
    }

    /**
     * Records a login: a success clears the failed-login counter; a failure raises it, and at the
     * policy's maximum locks the user for too many login attempts.
     */
    public void updateForLoginAttempt(boolean success, PasswordPolicy pp) {
        Date now = new Date();
        if (success) {
            set(Id.LOGIN_ATTEMPTS, 0);
            set(Id.LAST_SUCCESSFUL_LOGIN_DATE, now);
            return;
        }
        int attempts = getLoginAttempts() + 1;
        set(Id.LOGIN_ATTEMPTS, attempts);
        set(Id.LAST_FAILED_LOGIN_DATE, now);
        Integer max = pp == null ? null : pp.getMaxLoginAttempts();
        if (max != null && max > 0 && attempts >= max) {
            set(Id.LOCKED_FLAG, Boolean.TRUE);
            set(Id.LOCKED_REASON, AttributeSchema.LockedReason.TOO_MANY_LOGIN_ATTEMPTS);
            set(Id.LOCKED_ON_DATE, now);
        }
    }

    @Override
    public String toString() {
        Map<Id, Object> values = new EnumMap<Id, Object>(Id.class);
        for (Map.Entry<Id, UserStatusAttribute> attr : attrs.entrySet()) {
            values.put(attr.getKey(), attr.getValue().getObject());
        }
        return values.toString();
    }
}
