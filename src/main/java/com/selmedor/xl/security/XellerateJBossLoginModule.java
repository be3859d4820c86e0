/*
 * Supplies the two hooks a JBoss username/password login module needs: the expected password,
 * which is read from the module's configured options, and the role set granted after login. Every
 * user gets the single role "User", except one named "unknown" in any letter case.
 */
package com.selmedor.xl.security;

import com.selmedor.xl.util.logging.LoggerMessages;

import java.security.acl.Group;

import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

public class XellerateJBossLoginModule extends UsernamePasswordLoginModule {

  private static com.selmedor.util.logging.Logger logger = com.selmedor.util.logging.Logger.getLogger("Xellerate.Server");
  
	protected String getUsersPassword()
	{
        String methodName = "XellerateJBossLoginModule:getUsersPassword";
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", methodName));
        
		// the password is a setting of the module's entry (option "password"); without it no login passes
		String password = (String) options.get("password");
       
        return password;
    }

	/**
	 * Builds one group named "Roles". A name equal to "unknown" in any case gets the group empty,
	 * and every other name gets the principal "User" added. Adding the member after the array is
	 * built still shows in the returned array, because the array holds the same group object.
	 */
	protected Group[] getRoleSets()
	{
		Group[] roleSets;
		String methodName = "XellerateJBossLoginModule:getRoleSets";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", methodName));
        logger.debug(LoggerMessages.getMessage("DataMethodDebug", methodName, "getUsername()", getUsername()));
		
		if(getUsername().equalsIgnoreCase("unknown")) {
			logger.debug(LoggerMessages.getMessage("UserNotAuthenticatedInfo", "unknown"));
			SimpleGroup roles = new SimpleGroup("Roles");
            Group rolesets[] = {
                    roles
            };
            roleSets = rolesets;
		} else {
			SimpleGroup roles = new SimpleGroup("Roles");
            Group rolesets[] = {
                    roles
            };
            roleSets = rolesets;
			roles.addMember(new SimplePrincipal("User"));
		}
		return roleSets;
	}
}
