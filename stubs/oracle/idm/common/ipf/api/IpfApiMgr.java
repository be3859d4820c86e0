/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.idm.common.ipf.api.exception.ConfigException;
import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.schema.AttributeSchema.Id;
import oracle.idm.common.ipf.api.schema.AttributeSchema.LockedReason;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserStatus;
import oracle.idm.common.ipf.api.vo.UserStatusAttribute;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.PasswordPolicyDpi;

/**
 * Gives the password flow over an identity store and a password policy store. Status attributes
 * are stored as text: flags "true"/"false", dates as LDAP generalized time, the lock reason by name.
 */
public class IpfApiMgr {

    public static IpfApi getIpfApi(Object config, IpfApi.Mode mode, IdentityStoreDpi identityStore, PasswordPolicyDpi policies,
            Object appContext) throws ConfigException, OperationNotSupportedException {
        if (identityStore == null || policies == null) {
            throw new ConfigException("An identity store and a password policy store are needed");
        }
        return new Flow(identityStore, policies);
    }

    private static final class Flow implements IpfApi {

        private final IdentityStoreDpi store;
        private final PasswordPolicyDpi policies;

        Flow(IdentityStoreDpi store, PasswordPolicyDpi policies) {
            this.store = store;
            this.policies = policies;
        }

        private String logical(Id id) {
            Map<String, String> names = store.getAttributeMap(null);
            String name = names == null ? null : names.get(id.getPhysicalName());
            return name == null ? id.getPhysicalName() : name;
        }

        public PasswordPolicy getApplicablePasswordPolicy(UserId userId, Locale locale, Object appContext) throws PasswordManagementException {
            return policies.getApplicablePolicy(userId, store, locale, appContext);
        }

        public UserInfo getInfo(UserId userId, int infoLevel, Locale locale, PasswordPolicy policy, Object options, Object appContext)
                throws PasswordManagementException {
            List<String> names = new ArrayList<String>();
            for (Id id : Id.values()) {
                names.add(logical(id));
            }
            Map<String, Object> values = store.getAttributes(userId, names, appContext);
            Map<Id, UserStatusAttribute> attrs = new EnumMap<Id, UserStatusAttribute>(Id.class);
            for (Id id : Id.values()) {
                Object value = values.get(logical(id));
                if (value != null) {
                    attrs.put(id, new UserStatusAttribute(parse(id, value.toString())));
                }
            }
            return new UserInfo(userId, new UserStatus(attrs, policy));
        }

        /** Writes the status attributes that changed since the status was read. */
        public void setInfo(UserInfo userInfo, int infoLevel, boolean statusOnly, Object appContext) throws PasswordManagementException {
            Map<String, Object> values = new HashMap<String, Object>();
            UserStatus status = userInfo.getStatus();
            for (Id id : status.getChangedAttrs()) {
                values.put(logical(id), format(status.getAttrs().get(id).getObject()));
            }
            store.setAttributes(userInfo.getUserId(), null, values, appContext);
        }

        /** Clears the lock, its reason and date, and the failed-login counter. */
        public void unlock(UserId userId, String reason, Object appContext) throws PasswordManagementException {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put(logical(Id.LOCKED_FLAG), "false");
            values.put(logical(Id.LOGIN_ATTEMPTS), "0");
            values.put(logical(Id.LOCKED_REASON), null);
            values.put(logical(Id.LOCKED_ON_DATE), null);
            store.setAttributes(userId, null, values, appContext);
        }
    }

    private static SimpleDateFormat generalizedTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static Object parse(Id id, String value) throws UserDataException {
        try {
            switch (id) {
            case ENABLED_FLAG:
                return !(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("disabled"));
            case LOCKED_FLAG:
                return Boolean.valueOf(value);
            case LOCKED_REASON:
                return LockedReason.valueOf(value);
            case LOGIN_ATTEMPTS:
                return Integer.valueOf(value);
            default:
                return generalizedTime().parse(value);
            }
        } catch (ParseException e) {
            throw new UserDataException(e);
        } catch (IllegalArgumentException e) {
            throw new UserDataException(e);
        }
    }

    static String format(Object value) {
        if (value instanceof Date) {
            return generalizedTime().format((Date) value);
        }
        return value == null ? null : value.toString();
    }
}
