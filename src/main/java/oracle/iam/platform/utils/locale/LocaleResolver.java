package oracle.iam.platform.utils.locale;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.Base64;

/**
 * This implementation decides locale from following in the given order.
 * 
 * 1. User preferred language via fusion order cookie.
 * 2. Browser locale
 * 3. Default locale for the container
 *
 */
public class LocaleResolver {

	private static LocaleResolver localeResolver = null;
	
	private final String COOKIE_NAME = "ORA_FUSION_PREFS";
	private final String APPS_MODE = "oracle.fusion.appsMode";
	private final String FMW_LOCALE_PARAM = "preferredLanguage";
	private final String FA_LOCALE_PARAM = "locale";
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static LocaleResolver getInstance() {
		if(localeResolver == null) {
			localeResolver = new LocaleResolver();
		}
		return localeResolver;
	}
	
	/**
	 * Resolve the preferred locale base on the value found in the cookie or browser preference.
	 * 
	 * use default locale as last item in the locale resolution. 
	 */
	public Locale resolveLocale(HttpServletRequest request) {
		Locale locale = null;
		//try to extract locale from Fusion order cookie. 
		locale = this.getLocaleFromCookie(request);
		
		if(locale == null) {
			//try to find user browser preference.
			locale = this.getBrowserLocale(request);
		}
		
		if(locale == null) {
			//last item in the list is default container preference. 
			locale = Locale.getDefault();
		}
		
		
		
		// Bokmål and Nynorsk locales with a country, such as nb_NO, become plain "no". A bare "nb"
		// has no underscore and is left unchanged.
		String loc = locale.toString();
 
		if(loc.startsWith("nb_") || loc.startsWith("nn_") ){
			locale = new Locale("no");
		}
	
		return  locale;
	}

	/**
	 * Extract locale from Fusion Order cookie. 
	 *
	 * When apps mode is set in system property, we will fetch 'locale' parameter from cookie
	 * otherwise preferredLanguage.  
	 */
	private Locale getLocaleFromCookie(HttpServletRequest request) {
		
		// If apps mode is "true" in any case, the "locale" entry is read. If it is absent or
		// "false", "preferredLanguage" is read. Any other value matches neither, and the cookie
		// yields no locale.
		String appsMode = System.getProperty(this.APPS_MODE);
	
		Cookie[] cookies = request.getCookies();
		if(cookies == null) {
			return null;
		}
		Cookie oraCookie = null;
		
		for(Cookie cookie : cookies) {
			// The cookie name is compared case-insensitively, and the first match wins.
			if(cookie.getName().equalsIgnoreCase(this.COOKIE_NAME)) {
				oraCookie = cookie;
				break;
			}
		}
		
		if(oraCookie == null) {
			return null;
		}

		String cookieValue = oraCookie.getValue();
		// Only the second "~"-separated segment is Base64-decoded. It holds "~"-separated
		// key=value entries.
		String [] splittedCookieValues = cookieValue.split("~");
		if(splittedCookieValues.length < 2) {
			return null;
		}
		
		String decodedValue  = new String( Base64.decode( splittedCookieValues[1] ) );
		String [] decodedKeyVals = decodedValue.split("~");
		
		for(String decodedKeyVal : decodedKeyVals) {
			
			if( decodedKeyVal.startsWith(this.FA_LOCALE_PARAM ) && appsMode != null && appsMode.equalsIgnoreCase("true")) {
				// Splits on both "=" and "-". For example, "locale=fr-CA" gives fr_CA and
				// "locale=fr" gives fr, and any further parts are ignored. The first entry
				// matching the prefix decides, even when it is too short.
				String [] localeInfo = decodedKeyVal.split("[=-]");

				if(localeInfo.length < 2) {
					return null;

				} else if(localeInfo.length == 2) {
					return new Locale(localeInfo[1]);
				} else {
					return new Locale(localeInfo[1], localeInfo[2]);
				}
			} else if(decodedKeyVal.startsWith(this.FMW_LOCALE_PARAM) && (appsMode == null || appsMode.equalsIgnoreCase("false")) ) {
				
				String [] localeInfo = decodedKeyVal.split("[=-]");
				if(localeInfo.length < 2) {
					return null;

				} else if(localeInfo.length == 2) {
					return new Locale(localeInfo[1]);
				} else {
					return new Locale(localeInfo[1], localeInfo[2]);
				}
			}
			
		}
		return null;
	}
	
	/**
	 * Return locale from User browser preference 
	 * 
	 * @param request
	 * @return
	 */
	private Locale  getBrowserLocale(HttpServletRequest request) {
		// Servlet containers return the server default locale when the request has no
		// Accept-Language header.
		return request.getLocale();
	}
	
	/**
	 * Return the Preferred Locale for a user, if there is one set, from the context of the
	 * logged in user.
	 *
	 * @return Return Locale
	 */
	private Locale getUserPreferredLocale() {
		
		Locale locale = (Locale) ContextManager.getUserPreference(ContextManager.USERDETAILS.LOCALE.getKey());
		
		return locale;
	}
}
