/*
 * Authenticates users in a JBoss JAAS login stack in one of two ways. A third-party LoginModule
 * class may be named in the "login-module" configuration; if the caller's password lacks the
 * signed single sign-on prefix, that module is created during initialize and login, commit, logout
 * and abort go to it. Otherwise login takes the name and password an earlier module left in shared
 * state, or collects them through callbacks and checks them with Authenticate. It then records the
 * identity, credential and "User" role, which the base class adds to the subject at commit.
 */
package com.selmedor.xl.security.jboss;

import com.selmedor.util.logging.Logger;
import com.selmedor.xl.security.Authenticate;
import com.selmedor.xl.security.XelleratePrincipal;
import com.selmedor.xl.security.tcLoginException;
import com.selmedor.xl.util.config.ConfigurationClient;
import com.selmedor.xl.util.logging.LoggerMessages;

import java.io.IOException;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.AbstractServerLoginModule;

public class UsernamePasswordLoginModule extends AbstractServerLoginModule {
	
	/**
	 * Principal for the caller, set by login. It falls back to unauthenticatedIdentity when
	 * neither a name nor a password came in.
	 */
	private Principal identity;
    private char credential[];
    private Principal unauthenticatedIdentity;
    /**
     * Connection settings read from module options in initialize; they are not read when a custom
     * module was loaded.
     */
    private String dburl;
    private String driverclass;
    private String dbuser;
    private String dbpassword;
    private String dbDataSource;
    private static Logger logger = Logger
            .getLogger("Xellerate.AccountManagement");
    /**
     * Becomes true once a third-party class name is configured, even if loading the class fails
     * and customLoginModule stays null.
     */
    private boolean customLogin;
    private LoginModule customLoginModule;
    /**
     * Static, so the configured class name is looked up once and then shared by all instances.
     */
    private static String loginModuleName = null; 
    /**
     * Carries the name read by getAuthInfo, which cannot pass it back through its String
     * parameter.
     */
    private String callbackUsername;
 


    public UsernamePasswordLoginModule()
    {
    }

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        // Must run before setCustomLoginModule, which needs the callback handler the base class
        // stores here.
        super.initialize(subject, callbackHandler, sharedState, options);	
        setCustomLoginModule();
        // A loaded custom module receives the same subject, handler, state and options, and the
        // local option parsing is skipped.
        if(customLoginModule != null)
        {
        	customLoginModule.initialize(subject, callbackHandler, sharedState, options);
        	
        	return;
        }
        // Without this option, a login with no name and no password gets an XelleratePrincipal
        // with a null name instead.
        String name = (String)options.get("unauthenticatedIdentity");
        dburl = (String)options.get("connection-url");
        driverclass = (String)options.get("driver-class");
        dbuser = (String)options.get("user-name");
        dbpassword = (String)options.get("password");
        dbDataSource = (String)options.get("data-source");
        if (logger.isDebugEnabled())
		{
        	logger.debug(LoggerMessages.getMessage("DataMethodDebug", "UsernamePasswordLoginModule/initialize", "dburl", dburl));		
        	logger.debug(LoggerMessages.getMessage("DataMethodDebug", "UsernamePasswordLoginModule/initialize", "dbuser", dbuser));		
		}      
        if(name != null)
        {
            unauthenticatedIdentity = new SimplePrincipal(name);
            if (logger.isInfoEnabled())
            {
            	logger.info("UsernamePasswordLoginModule/initialize : Un-authenticated Identity: " + name);
            }  
        }
    }

	public boolean login() throws LoginException {
		//If the custom login module is present the login will be performed by the custom module only 
		if(customLogin)
		{
			try
			{
				// a configured module that could not be loaded fails the login
				boolean success = customLoginModule != null && customLoginModule.login();
				if(!success)
				{
					logger.error("Authentication failed as custom Login Module returned false");       
                    throw new tcLoginException();
				}
				else
					return success;
			}
			catch(LoginException e)
			{
				tcLoginException tcException;
				if(e instanceof tcLoginException)
				{
                    tcException = (tcLoginException)e;                   
				}
				else
				{
					tcException = new tcLoginException();					
					logger.error("Authentication failed in the custom login module", e);
				}
					throw tcException;
			}
		}
		
		// The base class returns true when password stacking has already placed a name in shared
		// state. That name and password are then reused without calling Authenticate.
		if(super.login())
        {
            Object username = sharedState.get("javax.security.auth.login.name");
            if(username instanceof Principal)
            {
                identity = (Principal)username;
            } else
            {
                identity = new SimplePrincipal(username.toString());
            }
            // A char array is kept as it is. Any other non-null value is converted through its
            // string form, and a missing password leaves credential unchanged.
            Object password = sharedState.get("javax.security.auth.login.password");
            if(password instanceof char[])
            {
                credential = (char[])password;
            } else
            if(password != null)
            {
                credential = password.toString().toCharArray();
            }
            return true;
        }
        // Cleared so that a failure below leaves the base class commit with nothing to add.
        super.loginOk = false;
        String username = null;
        // Runs the callbacks again, this time for the real login; the name arrives through
        // callbackUsername.
        char password[] = getAuthInfo(username);
        username = callbackUsername;
        credential = password;
        if(username == null && password == null)
        {
            identity = unauthenticatedIdentity;
            if (logger.isInfoEnabled())
            {
            	logger.info(LoggerMessages.getMessage("AuthenticateAsUnauthId", "UsernamePasswordLoginModule/login", String.valueOf(identity)));
            }
        }
        // Reached for any named caller, and also for an anonymous one when no unauthenticated
        // identity is configured.
        if(identity == null)
        {
            identity = new XelleratePrincipal(username);
            
            getUsersPassword();
            try
            {
            Authenticate auth = new Authenticate();
                // A failed check is logged with the user name and the exception is rethrown, so
                // login ends without setting loginOk.
                auth.connect(username, password);
            }
            catch(tcLoginException e)
            {
                if (logger.isInfoEnabled())
                {
                	logger.info(LoggerMessages.getMessage("loginError", "UsernamePasswordLoginModule/login", username));
                }
                if (logger.isErrorEnabled())
                {
                	logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "Authenticate/connect", e.getMessage()), e);
                }
                throw e;
            }
        }
        // With password stacking on, later modules in the stack can reuse this name and password.
        if(getUseFirstPass())
        {
            sharedState.put("javax.security.auth.login.name", username);
            sharedState.put("javax.security.auth.login.password", credential);
            if (logger.isInfoEnabled())
	        {
	        	logger.info(LoggerMessages.getMessage("LoginInfo", username));
	        }
        }
        // Lets the base class commit add the identity and role sets to the subject.
        super.loginOk = true;
        return true;
    }

    protected Principal getIdentity()
    {
        return identity;
    }

    protected Principal getUnauthenticatedIdentity()
    {
        return unauthenticatedIdentity;
    }

    protected Object getCredentials()
    {
        return credential;
    }

    /**
     * Returns null when login has not set an identity.
     */
    protected String getUsername()
    {
        String username = null;
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "UsernamePasswordLoginModule/getUsername"));
        if(getIdentity() != null)
            username = getIdentity().getName();
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "UsernamePasswordLoginModule/getUsername"));
        return username;
    }

    private char[] getAuthInfo(String username)
        throws LoginException
    {
        // Raised as a LoginException; setCustomLoginModule catches it, so initialize still
        // completes without a handler.
        if(callbackHandler == null)
        {
        	if (logger.isErrorEnabled())
            {
        		logger.error(LoggerMessages.getMessage("NoCallBackHandler", "UsernamePasswordLoginModule/getAuthInfo"));
            }
            throw new LoginException("Error: no CallbackHandler available to collect authentication information");
        }
        Callback callbacks[] = new Callback[2];
        NameCallback nameCallback;
        // The prompts are placeholders; the handler only has to fill in the values.
        callbacks[0] = nameCallback = new NameCallback("dummyPrompt");
        PasswordCallback passwordCallback;
        callbacks[1] = passwordCallback = new PasswordCallback("dummyPrompt", false);
        try
        {
            callbackHandler.handle(callbacks);
            username = nameCallback.getName();
            callbackUsername = username;
            char password[];
            // PasswordCallback hands out a copy, so clearing its stored password leaves the
            // returned array intact. A null password is returned as null.
            if((password = passwordCallback.getPassword()) != null)
            {
                passwordCallback.clearPassword();
            }
            return password;
        }
        catch(IOException ioe)
        {
        	if (logger.isErrorEnabled())
            {
        		logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "UsernamePasswordLoginModule/getAuthInfo", ioe.getMessage()), ioe);
            }
            throw new LoginException(ioe.toString());
        }
        catch(UnsupportedCallbackException uce)
        {
        	if (logger.isErrorEnabled())
            {
        		logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "UsernamePasswordLoginModule/getAuthInfo", uce.getMessage()), uce);
            }
            throw new LoginException("CallbackHandler does not support: " + uce.getCallback());
        }
    }

    protected String getUsersPassword()
        throws LoginException
    {
        return "XELSYSADM";
    }

    protected Group[] getRoleSets()
    {
        SimpleGroup roles = new SimpleGroup("Roles");
        Group rolesets[] = {
            roles
        };
        // The match is exact, so only "Unknown" with that capital letter gets the empty group;
        // every other name gets "User".
        if(getUsername().equals("Unknown"))
        {
            return rolesets;
        } else
        {
            roles.addMember(new SimplePrincipal("User"));
            return rolesets;
        }
    }
    
    private void setCustomLoginModule()
    {   
        boolean singleSignOn = false;
        try
        {
            String username = null;
            // Reads the credentials early only to see whether the password is signed. A failure is
            // just logged, and the login then counts as not single sign-on.
            char password[] = getAuthInfo(username);
            
            // A signed password marks a single sign-on login, which bypasses the custom login module
            if (password != null && passwordStartsWith(password, "xlSigned::"))
            {
            	singleSignOn = true;
            }          
        }
        catch(LoginException e)
        {
    		logger.error("Unexpected Exception", e);
        }
    	
    	if(loginModuleName == null)
		{
    		// A missing setting yields "NONE", which disables the custom module.
    		loginModuleName = ConfigurationClient.getComplexSettingByPath("login-module").getString("thirdPartyLoginModule", "NONE");
		}
		if(singleSignOn == false)
		{
			try
			{
				if(!(loginModuleName.equals("NONE")))
				{					
					// Set before loading, so it stays true if the class is missing or cannot be
					// built; login then fails.
					customLogin = true;
					Class loginModuleClass = Class.forName(loginModuleName);
					
					// The class needs an accessible no-argument constructor. Loading and
					// instantiation errors are logged, not thrown.
					customLoginModule = (LoginModule)loginModuleClass.newInstance();
				}
				else
					customLogin = false;
			}
		
			catch (InstantiationException ex)
			{
				logger.error("Unexpected Exception", ex);
			}
			catch (IllegalAccessException ex)
			{
				logger.error("Unexpected Exception", ex);
			}
			catch(ClassNotFoundException ex)
			{		
				logger.error("Unexpected Exception", ex);
			}
		}
		else
			customLogin = false;
    }
    
    /**
     * Uses the custom module whenever an instance exists, while commit and logout follow the
     * customLogin flag.
     */
    public boolean abort() throws LoginException
    {
    	if(customLoginModule != null)
    	{
    		return customLoginModule.abort();
    	}
    	else
    		return super.abort();
    }
    public boolean commit() throws LoginException
    {
    	if(customLogin)
    	{
    		return customLoginModule.commit();
    	}
    	else
    		return super.commit();
    }
    public boolean logout() throws LoginException
    {
    	if(customLogin)
    	{
    		return customLoginModule.logout();
    	}
    	else
    		return super.logout();
    }
    
    /**
     * Compares character by character up to the prefix length. For example, a password "xlS" is
     * shorter than the ten-character "xlSigned::", so it returns false before any indexing.
     */
    private boolean passwordStartsWith(char[] password, String startsWith)
    {
    	boolean isTrue = true;
        
    	char[] startString = startsWith.toCharArray();
    	
    	if(password.length < startString.length)
    	{
    		return false;
    	}
    	
    	for(int i=0; i < startString.length; i++)
    	{
    		if(password[i] != startString[i])
    		{
    			isTrue = false;
    			break;
    		}
    	}
    	
    	return isTrue;
    }
}
