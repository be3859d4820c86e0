package oracle.iam.platform.auth.impl.util;

import java.security.Principal;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.iam.platform.auth.exception.AuthenticationException;
import oracle.iam.platform.auth.exception.MappingException;
import oracle.iam.platform.auth.impl.MappingUtil;
import oracle.iam.platform.auth.impl.AuthLogger;
import oracle.iam.platform.auth.resources.LRB;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.MultiTenancyUtility;
import oracle.iam.platform.context.tenant.TenantContextResolver;
import oracle.iam.platform.context.tenant.TenantInfoWrapper;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

/**
 * EJB counterpart of the web utility. It loads the caller's wrapped context and sets identity and
 * preferences, and keeps a counter so nested calls share one context.
 */
public class AuthenticationContextUtilForEJB {

	/**
	 * The key for getting locale from a set of user preferences
	 */
	private static final String LOCALE_KEY = ContextManager.USERDETAILS.LOCALE
			.name();

	/**
	 * Key for timezone
	 */
	private static final String TIMEZONE_KEY = ContextManager.USERDETAILS.TIMEZONE
			.name();

	
	/**
	 * Key for tenant name
	 */
	private static final String TENANT_NAME_KEY = ContextManager.USERDETAILS.TENANTNAME
			.name();
	
	/**
	 * Key for tenant guid
	 */
	private static final String TENANT_GUID_KEY = ContextManager.USERDETAILS.TENANTID
			.name();
	
	/**
	 * The "classname" of the OOTB plugin that is invoked to retrieve the user
	 * preferences
	 */
	private static final String preferencesPluginID = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";

	/**
	 * The cache key for the instance of the user preference plugin
	 */
	private static final String USER_PROVIDER_CACHE_KEY = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";

	/**
	 * Every call that gets past the null check raises the counter. It must be paired with
	 * clearAuthenticationContextInEJB, even when it throws.
	 */
	public static void setAuthenticationContextInEJB(Principal userPrincipal, String clientContext) throws AuthenticationException {
		AuthLogger.LOGGER.log(Level.FINEST, "IAM-0060025", ContextManager.getOIMUser());
		Locale resolvedLocale = null;
		// A missing client context fails before anything is loaded or counted.
		if (clientContext == null)
			throw new AuthenticationException(LRB.DEFAULT.getString("IAM-0060027"));

		// Read before loadWrappedContext, which may replace it.
		resolvedLocale = ContextManager.getResolvedLocale(true);
		
		// load the passed context and count this invocation
		ContextManager.loadWrappedContext(clientContext);

		ContextManager.incrementCounter();
		AuthLogger.LOGGER.log(Level.FINEST, "Increased counter to" + ContextManager.getCounter());

		try {
			AuthLogger.LOGGER.log(Level.FINEST, "Context is " + clientContext);

			// the jaas uid is passed in as the principal
			String jaasUID = userPrincipal.getName();

			ContextManager.setJAASUser(jaasUID);

			String oimUser = null;
			
				oimUser = MappingUtil.getInstance().getOIMUser(jaasUID);

			// keep the previously resolved locale if the loaded context has none
			if (ContextManager.getResolvedLocale(true) == null
					&& resolvedLocale != null)
				ContextManager.setResolvedLocale(resolvedLocale);
			
			setUserPreferences(oimUser);
		} catch (MappingException e) {
			// FAIL AUTHC
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060009", e);
			throw new AuthenticationException(e);
		} catch (PluginException e) {
			// FAIL
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060010", e);
			throw new AuthenticationException(e);
		} catch (UserDetailsException e) {
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060010", e);
			throw new AuthenticationException(e);
		}
	}

	/**
	 * Only the outermost clear wipes the context. For example, two nested calls leave the counter
	 * at 2: the first clear drops it to 1 and keeps the context, and the second drops it to 0 and
	 * clears it.
	 */
	public static void clearAuthenticationContextInEJB() {
		ContextManager.decrementCounter();

		if (ContextManager.getCounter() == 0) {
			AuthLogger.LOGGER.log(Level.FINEST, "Clearing context ");
			ContextManager.clearContext();
		}
	}

	/**
	 * Get and set the OIM preferences for the user as a context data
	 */
	private static void setUserPreferences(String oimuser)
			throws PluginException, UserDetailsException {
		// With no real OIM user, the details from the loaded context are left as they are.
		if (oimuser == null
				|| oimuser.equals(ContextManager.ANONYMOUSUSER)) {
			// we have no OIM user
			ContextManager.setOIMUser(oimuser);
			return;
		}

		// we have a valid OIM user - 
		if (ContextManager.getOIMUser() != null // && someone is setting preferences
				&& ContextManager.getOIMUser().equalsIgnoreCase(oimuser) 
				&& // for the same user
				ContextManager.getUserPreference(LOCALE_KEY) != null // and locale is set
				&& ContextManager.getUserPreference(TIMEZONE_KEY) != null) { // and timezone is also set
			// no need to redo this
			// we can just return
			AuthLogger.LOGGER.log(Level.FINEST,
					"Returning as user preferences are already set");
			return;
		}

		// Reached when the user differs (compared ignoring case) or when locale or timezone is
		// missing; the details are then reloaded in full.
		ContextManager.setOIMUser(oimuser);

		// this comes from cache
		Cache cache = Cache.getInstance();
		// Same cache key and group as the web utility, so one provider instance serves both paths.
		UserDetailsProvider provider = (UserDetailsProvider) cache
				.getFromCache("User_" + USER_PROVIDER_CACHE_KEY);
		if (null == provider) {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			provider = (UserDetailsProvider) pluginRegistry
					.getPluginInstance(
							UserDetailsProvider.class.getName(),
							preferencesPluginID);
			cache.putInCache("User_" + USER_PROVIDER_CACHE_KEY, provider,
					"User");
		}

		Map userdetails = provider.getUserDetails(oimuser);

		// Unlike the web path, missing values fall back to the server JVM's default locale and
		// timezone.
		if (userdetails.get(LOCALE_KEY) == null)
			userdetails.put(LOCALE_KEY, Locale.getDefault());

		if (userdetails.get(TIMEZONE_KEY) == null)
			userdetails.put(TIMEZONE_KEY, TimeZone.getDefault());

		if (MultiTenancyUtility.isMultiTenancyEnv()) {
			TenantInfoWrapper tInfo = TenantContextResolver.getInstance()
					.getTenantInfo();
			// Tenant keys are added only when a tenant id is resolved. The name is copied even if
			// it is null.
			if (tInfo.getTenantId() != null) {
				userdetails.put(TENANT_GUID_KEY, tInfo.getTenantId());
				userdetails.put(TENANT_NAME_KEY, tInfo.getTenantName());
			}
		}

		ContextManager.setUserDetails(userdetails);
	}
}
