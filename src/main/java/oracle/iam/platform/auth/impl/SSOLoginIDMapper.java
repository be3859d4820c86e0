/*
 * Maps a JAAS login ID to an OIM user login. The names "oiminternal" and the anonymous user map to
 * themselves. If ContextManager already holds a JAAS user equal to the ID, ignoring case, and an
 * OIM user, that OIM user is returned. Otherwise a UserDetailsProvider plugin is fetched from the
 * shared Cache, or from the plugin registry on a miss and then cached, and asked for the login.
 * Lookup failures reach callers as MappingException.
 */
package oracle.iam.platform.auth.impl;

import java.util.logging.Logger;

import oracle.iam.platform.auth.api.LoginMapper;
import oracle.iam.platform.auth.exception.MappingException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;

public class SSOLoginIDMapper implements LoginMapper {

    private static Logger logger = Logger.getLogger("oracle.iam.platform.auth.impl.SSOLoginIDMapper");
    private static final String preferencesPluginID = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";
    /**
     * Used only with a "User_" prefix as the key into the shared Cache.
     */
    private static final String USER_PROVIDER_CACHE_KEY = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";
    
    @Override
    public String getOIMUserID(String jaasLoginID) throws
                                                                MappingException {

        // jaasLoginID must be non-null, since the checks below call equalsIgnoreCase on it.
        logger.fine("Mapping Login Id " + jaasLoginID + " to OIM User Login");

        // The internal user maps to itself
        if (jaasLoginID.equalsIgnoreCase("oiminternal")) {
            return "oiminternal";
        }

        // The anonymous user maps to itself
        if(jaasLoginID.equalsIgnoreCase(ContextManager.ANONYMOUSUSER)){
            return jaasLoginID;
        }
        
        String jaasUserInCtx = ContextManager.getJAASUser();
        String oimUserLoginInCtx = ContextManager.getOIMUser();

        logger.fine("ContextManager.getJAASUser(): " + jaasUserInCtx + " & ContextManager.getOIMUser(): " +
                    oimUserLoginInCtx);


        // Example: ID "JDoe" with context JAAS user "jdoe" returns the context's OIM user without
        // any provider lookup.
        if (jaasUserInCtx != null && oimUserLoginInCtx != null &&
            jaasLoginID.equalsIgnoreCase(jaasUserInCtx)) {
            return oimUserLoginInCtx;
        } else {

            // Look up the OIM login through the user details provider

            String oimUserLogin;
            try {
                oimUserLogin = getOIMUserLogin(jaasLoginID);
            } catch (UserDetailsException e) {
                logger.severe(e.getMessage());
                // Callers only ever see MappingException, with the provider error as its cause.
                throw new MappingException(e);
            }
            logger.fine("getOIMUserID returning: " + oimUserLogin +
                        " for login id " + jaasLoginID);
            return oimUserLogin;
            
        }
        
    }

    private String getOIMUserLogin(String jaasLoginID) throws
                                                              UserDetailsException{
        Cache cache = Cache.getInstance();
        UserDetailsProvider provider = 
            (UserDetailsProvider)cache.getFromCache("User_" + USER_PROVIDER_CACHE_KEY);
        try {
            // A cache miss loads the plugin once and stores it in the "User" region, so later
            // calls reuse that instance.
            if (provider ==  null) {
               PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();               
               provider = (UserDetailsProvider) pluginRegistry.getPluginInstance(UserDetailsProvider.class.getName(), preferencesPluginID);               
               cache.putInCache("User_" + USER_PROVIDER_CACHE_KEY, provider, "User");
             }             
        } catch (PluginException e) {           
           // getOIMUserID turns this into a MappingException.
           throw new UserDetailsException(e.getMessage(), e);           
        }
        // The provider's answer is returned unchanged, null included.
        String login = provider.getOIMUserLoginId(jaasLoginID);        
        return login;
    }

}
