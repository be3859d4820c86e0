/*
 * Sets up the per-request authentication context before the rest of the servlet chain runs.
 * Responses are marked non-cacheable and may only be framed by the same origin. ContextManager is
 * reset and given the request URI as client context. User details come from the HTTP session, or
 * on a first visit from AuthenticationContextUtil, and a non-empty result is cached in the
 * session. Unless the URI is excluded, a locale is resolved and stored. The context is cleared
 * before setup and again after the chain returns or throws, so each request starts and ends with
 * an empty context.
 */
package oracle.iam.platform.auth.web;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.iam.platform.auth.exception.AuthenticationException;
import oracle.iam.platform.auth.impl.AuthLogger;
import oracle.iam.platform.auth.impl.util.AuthenticationContextUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.locale.LocaleResolver;

/**
 * This filter intercepts requests and stores authentication related
 * information, such as OIM User, remote user (JAAS user), session, etc.
 * 
 */
public class OIMAuthContextFilter implements Filter {

	/**
	 * Constructor
	 */
	public OIMAuthContextFilter() {
		super();
	}

	private static final Map<String, String> authInfo = new HashMap<String, String>();

	private static final String preferencesPluginID = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";

	private FilterConfig filterConfig;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 * javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(final ServletRequest request,
			final ServletResponse response, final FilterChain filterChain)
			throws IOException, ServletException
	{

		/* Set cache control in the response header */
		if (response instanceof HttpServletResponse)
		{
			final HttpServletResponse res = (HttpServletResponse) response;
			res.setHeader("Pragma", "no-cache");
			res.setHeader("Cache-Control", "no-cache, no-store");
			res.setHeader("Expires", "0");
			res.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
		}

		// Clearing must come before pushClientContext and the user setters; done later, it would
		// wipe this request's own context.
		ContextManager.clearContext();

		this.pushClientContext(request);
		ContextManager.incrementCounter();
		// getSession() with no argument creates a session when none exists, so session is never
		// null below.
		final HttpSession session = ((HttpServletRequest) request)
				.getSession();
		Map userdetails = (Map) session
				.getAttribute("userdetails");
		// Cached details from an earlier request in this session are reused; the OIM and JAAS user
		// names are read from the map under ContextManager's own keys.
		if (userdetails != null)
		{
			ContextManager.setUserDetails(userdetails);
			ContextManager.setOIMUser((String) userdetails
					.get(ContextManager.OIMUSER));
			ContextManager.setJAASUser((String) userdetails
					.get(ContextManager.JAASUSER));
		}
		else
		{
			try
			{
				userdetails = AuthenticationContextUtil
						.setAuthenticationContextInWEB(request);

			}
			catch (final AuthenticationException e)
			{
				AuthLogger.LOGGER.log(Level.SEVERE, "IAM-0060011", e);
				// On authentication failure the chain is not called, so the request goes no
				// further than this filter.
				return;
			}

			// An empty map is not cached, so the next request in this session attempts to build
			// the context again.
			if (userdetails.size() != 0)
			{
				session.setAttribute("userdetails", userdetails);

			}
		}

		final String uri = ((HttpServletRequest) request).getRequestURI();
		// Locale resolution is skipped when the URI contains any of the three fragments; for
		// example "/xlWebApp/images/logo.gif" matches the third and is skipped.
		if ((uri.indexOf("ClientClassServlet") == -1)
				&& (uri.indexOf("Nexel") == -1)
				&& (uri.indexOf("xlWebApp/images") == -1))
		{
			final Locale resolvedLocale = getLocale(request);
            ContextManager.setResolvedLocale(resolvedLocale);
			// The same locale is also stored under the Struts locale session key, so Struts-based
			// pages render in the resolved locale.
			session.setAttribute(
					"org.apache.struts.action.LOCALE",
					resolvedLocale);
		}

		try {
			filterChain.doFilter(request, response);
		} finally {
			// Clears the context again once the chain returns, or throws.
			ContextManager.clearContext();
		}
	}

	private void pushClientContext(final ServletRequest request)
	{
		AuthenticationContextUtil.setClientContext((((HttpServletRequest) request)
				.getRequestURI()));
	}

	/**
	 * init method
	 */
	@Override
	public void init(final FilterConfig filterConfig) throws ServletException
	{
		AuthLogger.LOGGER.log(Level.FINEST, "IAM-0060012");

	}

	private Locale getLocale(final ServletRequest req)
	{
		// LocaleResolver tries the preferences cookie first, then the browser locale, then the JVM
		// default.
		return LocaleResolver.getInstance().resolveLocale(
				(HttpServletRequest) req);
	}

}
