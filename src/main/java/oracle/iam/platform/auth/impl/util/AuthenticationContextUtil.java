package oracle.iam.platform.auth.impl.util;

import java.security.Principal;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.iam.platform.auth.exception.AuthenticationException;
import oracle.iam.platform.auth.exception.MappingException;
import oracle.iam.platform.auth.impl.MappingUtil;
import oracle.iam.platform.auth.impl.AuthLogger;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

/**
 * Builds the per-request identity context for web calls: the JAAS user, the mapped OIM user and
 * the user's details, all stored in ContextManager.
 */
public class AuthenticationContextUtil {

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
	 * The key for getting locale from a set of user preferences
	 */
	private static final String LOCALE_KEY = ContextManager.USERDETAILS.LOCALE
			.name();

	/**
	 * Only URIs ending in "Self.jspx" get a SELF context. Any other URI, and a null one, get
	 * ADMIN.
	 */
	public static void setClientContext(String URI) {
		// depending on the uri, push a SELF or ADMIN context

		if (URI != null) { // While testing, we could push ADMIN context
							// everywhere by not passing input
			if (URI.endsWith("Self.jspx"))
				ContextManager.pushContext(null, ContextManager.ContextTypes.SELF, null);
			else
				ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);
		} else
			ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN, null);
	}

	public static Map setAuthenticationContextInWEB(ServletRequest request)
			throws AuthenticationException {
		// The request is assumed to be HTTP; any other ServletRequest fails this cast.
		Principal jaasPrincipal = ((HttpServletRequest) request)
				.getUserPrincipal();

		// this is the jaas uid
		// if we do not know the jaas uid, go on as the anonymous user
		String jaasUID = null;
		// A missing principal does not stop the request: the anonymous user is still mapped and
		// its details are still loaded.
		if (jaasPrincipal == null) {
			AuthLogger.LOGGER.log(Level.FINE,
					"Assuming that this is unauthenticated "
							+ "operation, not setting OIM Context");
			jaasUID = ContextManager.ANONYMOUSUSER;
		} else
			jaasUID = jaasPrincipal.getName();

		// set the jaas uid in context manager
		ContextManager.setJAASUser(jaasUID);

		// The JAAS user is already in the context here, even if mapping then fails.
		String oimUser = getOIMUser(jaasUID);

		// set this in context manager
		ContextManager.setOIMUser(oimUser);

		return setUserPreferences(oimUser, jaasUID, request);
	}

	private static String getOIMUser(String jaasUID)
			throws AuthenticationException {
		String oimUser = null;

		try {
			oimUser = MappingUtil.getInstance().getOIMUser(jaasUID);
		} catch (MappingException e) {
			// FAIL AUTHC
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060009", e);
			throw new AuthenticationException(e);
		} catch (PluginException e) {
			// FAIL
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060010", e);
			throw new AuthenticationException(e);
		}

		return oimUser;
	}

	/**
	 * Get and set the OIM preferences for the user as a context data
	 */
	@SuppressWarnings("unchecked")
	private static Map setUserPreferences(String oimuser, String jaasuser,
			ServletRequest request) throws AuthenticationException {
		UserDetailsProvider provider = null;
		try {
			Cache cache = Cache.getInstance();
			// The provider is shared across requests in the "User" cache group. The EJB utility
			// uses the same key, so either one may fill it.
			provider = (UserDetailsProvider) cache
					.getFromCache("User_" + USER_PROVIDER_CACHE_KEY);
			if (provider == null) {
				PluginRegistry pluginRegistry = PluginFramework
						.getPluginRegistry();
				provider = (UserDetailsProvider) pluginRegistry
						.getPluginInstance(UserDetailsProvider.class.getName(),
								preferencesPluginID);
				cache.putInCache("User_" + USER_PROVIDER_CACHE_KEY, provider,
						"User");
			}
		} catch (PluginException e) {
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060010", e);
			throw new AuthenticationException(e);
		}

		Map userdetails = null;
		try {
			// The returned map is assumed non-null and is changed in place below.
			userdetails = provider.getUserDetails(oimuser);
		} catch (UserDetailsException e) {
			AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060010", e);
			throw new AuthenticationException(e);
		}

		// set locale from the browser in the preferences
		if (userdetails.get(LOCALE_KEY) == null)
			userdetails.put(LOCALE_KEY,
					((HttpServletRequest) request).getLocale());

		ContextManager.setUserDetails(userdetails);

		// These two entries are added after setUserDetails, so the map returned to the caller
		// always carries them.
		userdetails.put(ContextManager.OIMUSER, oimuser);
		userdetails.put(ContextManager.JAASUSER, jaasuser);

		return userdetails;
	}
}
