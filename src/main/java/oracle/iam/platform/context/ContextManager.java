package oracle.iam.platform.context;

import java.util.Locale;
import java.util.Map;

/**
 * The identity context of the request or call that the current thread serves: the context type,
 * the JAAS user and the OIM user, the user's details and preferences, the resolved locale, the
 * tenant, and a counter of nested calls sharing the context.
 */
public final class ContextManager {

    public static final String ANONYMOUSUSER = "anonymous";
    public static final String OIMUSER = "OIMUSER";
    public static final String JAASUSER = "JAASUSER";

    /** Whether the user acts on its own account (SELF) or administers (ADMIN). */
    public enum ContextTypes {
        SELF, ADMIN
    }

    /** The keys of the user details and preferences. */
    public enum USERDETAILS {
        LOCALE, TIMEZONE, TENANTNAME, TENANTID;

        public String getKey() {
            return name();
        }
    }

    private static final class Context {
        ContextTypes type;
        String jaasUser;
        String oimUser;
        Map userDetails;
        Locale resolvedLocale;
        int counter;
        String tenantId;
        String tenantName;
    }

    private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<Context>() {
        @Override
        protected Context initialValue() {
            return new Context();
        }
    };

    private ContextManager() {
    }

    public static void clearContext() {
        CONTEXT.remove();
    }

    public static void pushContext(String contextValue, ContextTypes type, String description) {
        CONTEXT.get().type = type;
    }

    /**
     * Loads a context wrapped by a client as "name=value" pairs joined by '&': type (SELF or ADMIN),
     * locale (a language tag), tenantId and tenantName. The values given replace the thread's; the
     * resolved locale is replaced too, so it is null when the client gives none. The counter stays.
     */
    public static void loadWrappedContext(String wrappedContext) {
        Context context = CONTEXT.get();
        context.resolvedLocale = null;
        for (String pair : wrappedContext.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (name.equals("type")) {
                context.type = ContextTypes.valueOf(value);
            } else if (name.equals("locale")) {
                context.resolvedLocale = Locale.forLanguageTag(value);
            } else if (name.equals("tenantId")) {
                context.tenantId = value;
            } else if (name.equals("tenantName")) {
                context.tenantName = value;
            }
        }
    }

    public static void incrementCounter() {
        CONTEXT.get().counter++;
    }

    public static void decrementCounter() {
        CONTEXT.get().counter--;
    }

    public static int getCounter() {
        return CONTEXT.get().counter;
    }

    public static void setJAASUser(String jaasUser) {
        CONTEXT.get().jaasUser = jaasUser;
    }

    public static String getJAASUser() {
        return CONTEXT.get().jaasUser;
    }

    public static void setOIMUser(String oimUser) {
        CONTEXT.get().oimUser = oimUser;
    }

    public static String getOIMUser() {
        return CONTEXT.get().oimUser;
    }

    public static void setUserDetails(Map userDetails) {
        CONTEXT.get().userDetails = userDetails;
    }

    public static Object getUserPreference(String key) {
        Map details = CONTEXT.get().userDetails;
        return details == null ? null : details.get(key);
    }

    public static void setResolvedLocale(Locale locale) {
        CONTEXT.get().resolvedLocale = locale;
    }

    /**
     * The locale resolved for this context; when there is none, null if contextOnly, else the
     * user's preferred locale or the default locale.
     */
    public static Locale getResolvedLocale(boolean contextOnly) {
        Locale locale = CONTEXT.get().resolvedLocale;
        if (locale == null && !contextOnly) {
            Object preferred = getUserPreference(USERDETAILS.LOCALE.getKey());
            locale = preferred instanceof Locale ? (Locale) preferred : Locale.getDefault();
        }
        return locale;
    }

    public static String getTenantId() {
        return CONTEXT.get().tenantId;
    }

    public static String getTenantName() {
        return CONTEXT.get().tenantName;
    }
}
