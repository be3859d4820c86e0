/*
 * Sends users whose roles mark a password or challenge-question problem to the password management
 * page before the chain runs. Unless init found SSO enabled, each request's roles are collected by
 * testing isUserInRole for every Role value. redirectBasedOnRoles then picks the first matching
 * case in a fixed priority and redirects with an action name and the original URL, in which case
 * the chain is skipped. The expiry-warning redirect happens only once per session, tracked by a
 * session attribute. ssoEnabled starts false, so redirection is active for any request that
 * arrives before init has run.
 */
package oracle.iam.platform.auth.web;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.iam.platform.Platform;
import oracle.iam.platform.Role;
import oracle.iam.platform.auth.impl.AuthLogger;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.Configuration;

/**
 * This servlet filter will intercept the requests and will route to the
 * password management pages based on the role associated with the user.
 * 
 */

public class PwdMgmtNavigationFilter implements Filter {

	private static final String PASSWORD_PAGE_URL = "/admin/faces/pages/pwdmgmt.jspx";

	/**
	 * Each constant's name() is sent as the action query parameter, so renaming a constant changes
	 * what the password page receives.
	 */
	public enum ACTION {
		changepwd,
		pwdexpired,
		setchallenges,
		changepwdandsetchallenges,
		pwdexpiredandsetchallenges
	}

	/**
	 * Session attribute that records that the password expiry warning
	 * redirection has already been done, so it happens only once per session.
	 */
	private static final String PASSWD_EXPIRY_WARN_ATTR_NAME = "pwdexpirywarndone";
	/**
	 * Static, so it is shared by every instance of this filter, and each init call overwrites it.
	 */
	private static boolean ssoEnabled = false;

	/**
	 * Stored in the session as the enum value itself; only warned counts as done.
	 */
	private enum PASSWD_EXPIRY_WARNING_STATE {
		warned, notwarned;
	}

	@Override
	public void destroy()
	{
		// Left intentionally blank
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException
	{
		// Set cache control in the response header
		if (response instanceof HttpServletResponse) {
			HttpServletResponse res = (HttpServletResponse) response;
			res.setHeader("Pragma", "no-cache");
			res.setHeader("Cache-Control", "no-cache, no-store");
			res.setHeader("Expires", "0");
		}

		/* if SSO is enabled, we will skip the redirection */
		if (!ssoEnabled)
		{
			Set<Role> roles = this.getRoleNamesFromSubject((HttpServletRequest) request);

			// getRequestURL excludes the query string, so the page can send the user back to the
			// path but not its parameters.
			String backUrl = ((HttpServletRequest) request).getRequestURL().toString();
			try
			{
				// A true result means a redirect was sent, so returning here keeps the chain from
				// writing to an already committed response.
				if (this.redirectBasedOnRoles(roles, (HttpServletRequest) request,
						(HttpServletResponse) response, backUrl))
					return;
			} catch (IOException ioe) {
				// If sendRedirect fails, the error is logged and the request still continues
				// through the chain.
				AuthLogger.LOGGER.log(Level.SEVERE, "Error while redirection " + ioe);
			}
		}

		filterChain.doFilter(request, response);

	}

	private static boolean isSsoEnabled()
	{
		Configuration config = Platform.getConfiguration();
		SSOConfig accessInfo = config.getSSOConfig();
		return accessInfo.isSsoEnabled();
	}

	private boolean redirectBasedOnRoles(Set<Role> roles,
			HttpServletRequest request, HttpServletResponse response,
			String backURL) throws IOException
	{
		// Order sets priority: must-change beats expired, expired beats the warning, and the
		// warning beats challenge-only. Combined checks come before single ones, so a user with
		// {pswdexpired, challengenotset} fails the first two tests and matches here with
		// pwdexpiredandsetchallenges.
		if (roles.contains(Role.mustchangepasswd) && roles.contains(Role.challengenotset)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for challenge response and change password");
			response.sendRedirect(getFullUrl(ACTION.changepwdandsetchallenges, backURL));
			return true;
		}

		if (roles.contains(Role.mustchangepasswd)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for change password");
			response.sendRedirect(getFullUrl(ACTION.changepwd, backURL));
			return true;
		}

		if (roles.contains(Role.pswdexpired) && roles.contains(Role.challengenotset)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for challenge response and password expired");
			response.sendRedirect(getFullUrl(ACTION.pwdexpiredandsetchallenges, backURL));
			return true;
		}

		if (roles.contains(Role.pswdexpired)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for password expired");
			response.sendRedirect(getFullUrl(ACTION.pwdexpired, backURL));
			return true;
		}

		if (roles.contains(Role.pswdexpirewarn) && roles.contains(Role.challengenotset)
				&& !isPwdExpiryRedirectionDone(request)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for challenge response and password expiry warning");
			// The attribute is set before the redirect, so the user's next request skips the
			// warning. Only the two warning branches set it; the must-change and expired branches
			// redirect on every request while the role holds.
			request.getSession().setAttribute(PASSWD_EXPIRY_WARN_ATTR_NAME, PASSWD_EXPIRY_WARNING_STATE.warned);
			response.sendRedirect(getFullUrl(ACTION.changepwdandsetchallenges, backURL));
			return true;
		}

		if (roles.contains(Role.pswdexpirewarn) && !isPwdExpiryRedirectionDone(request)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for challenge response");
			request.getSession().setAttribute(PASSWD_EXPIRY_WARN_ATTR_NAME, PASSWD_EXPIRY_WARNING_STATE.warned);
			response.sendRedirect(getFullUrl(ACTION.changepwd, backURL));
			return true;
		}

		// Unlike the warning, a missing challenge setup alone redirects on every request while the
		// role holds.
		if (roles.contains(Role.challengenotset)) {
			AuthLogger.LOGGER.log(Level.FINE, "Redirecting for challenge response");
			response.sendRedirect(getFullUrl(ACTION.setchallenges, backURL));
			return true;

		}

		AuthLogger.LOGGER.log(Level.FINE, "No Redirection Needed");
		return false;
	}

	private boolean isPwdExpiryRedirectionDone(HttpServletRequest request)
	{
		Object obj = request.getSession().getAttribute(
				PASSWD_EXPIRY_WARN_ATTR_NAME);
		// Any other attribute value, or none, counts as not done, so the warning would be shown
		// again.
		if (obj != null && obj instanceof PASSWD_EXPIRY_WARNING_STATE) {
			PASSWD_EXPIRY_WARNING_STATE warningState = (PASSWD_EXPIRY_WARNING_STATE) obj;
			return (warningState == PASSWD_EXPIRY_WARNING_STATE.warned);
		}
		return false;
	}

	private String getFullUrl(ACTION action, String backUrl)
	{
		return PASSWORD_PAGE_URL + "?action=" + action.name()
				+ "&&backUrl=" + backUrl;
	}

	private Set<Role> getRoleNamesFromSubject(HttpServletRequest request)
	{
		// The set stays empty when the user holds no Role value, and then no redirect happens.
		final Set<Role> rolesInSubject = new HashSet<Role>();

		// collect every known role the user is in
		for (final Role role : Role.values())
			if (request.isUserInRole(role.name()))
				rolesInSubject.add(role);

		return rolesInSubject;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		// The SSO setting is read only here, so later configuration changes are not seen until
		// init runs again.
		ssoEnabled = isSsoEnabled();
	}

}
