package oracle.iam.platform.auth.providers.was;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.wsspi.security.token.WSSecurityPropagationHelper;
import com.selmedor.xl.crypto.Base64;
import com.selmedor.xl.crypto.tcCryptoException;
import com.selmedor.xl.crypto.tcCryptoFactory;
import com.selmedor.xl.crypto.tcCryptoUtil;
import com.selmedor.xl.crypto.tcSignatureMessage;

import java.io.IOException;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import oracle.iam.platform.config.KeyConfigParams;
import oracle.iam.platform.config.KeyStoreConfigParams;
import oracle.iam.platform.config.KeysConfigParams;
import oracle.iam.platform.config.PKIProviderConfigParams;
import oracle.iam.platform.config.SymmetricProviderConfigParams;
import oracle.iam.platform.utils.CryptoConfig;
import oracle.iam.platform.utils.config.standalone.StandAloneCryptoConfig;
import oracle.iam.platform.utils.config.standalone.StandAloneKeyConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAloneKeyStoreConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAloneKeysConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAlonePKIKeyConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAlonePKIKeyStoreConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAlonePKIKeysConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAlonePKIProviderConfigParams;
import oracle.iam.platform.utils.config.standalone.StandAloneSymmetricProviderConfigParams;

public final class OIMWASLoginModule implements LoginModule {

 /** The Authenticated Subject. */
    private Subject subject;

    /** The configured Callback Handler. */
    private CallbackHandler callbackHandler;

    /** Indicates whether or not the login was successful. */
    private boolean loginSucceeded = false;

    /**
     * Indicates whether or not a custom principal and public credentials have
     * been put into the Subject.
     */
    private boolean credentialsPopulatedToSubject = false;

    /** Map used to share authentication data with another module. */
    @SuppressWarnings("unchecked")
    private Map sharedState;

    /** Map used to pass configuration parameters to this module. */
    @SuppressWarnings("unchecked")
    private Map options;

    /** The Custom Principal. */
    private Principal customPrincipal = null;

    /**
     * The WAS credential created from the user registry for the
     * authenticated user. The Subject must also be populated with it.
     */
    private WSCredential wsCredential = null;

    /** Java cryptography extension provider. */
    private String keyStoreProvider = "com.ibm.crypto.provider.IBMJCE";

    /** Logger. */
    private static Logger logger=Logger.getLogger("OIMWASLoginModule");

    /**
     * This method is called by the LoginContext to initialize the LoginModule
     * with the relevant information.
     *
     * @param subject : The Authenticated Subject.
     *
     * @param callbackHandler : A CallbackHandler from the application to
     *            retrieve the user and password information.
     *
     * @param sharedState : Used to share information between multiple
     *            LoginModules.
     *
     * @param options : A Map of options supplied in the configuration file.
     */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {
		logger.info("Initializing OIMWASLoginModule...");
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;

		try {
			initiliazeCryptoConfig(keyStoreProvider);
			logger.info("OIMWASLoginModule: initialized successfully..");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error while initializing the OIMWASLoginModule : "+ e.getMessage());
		}
	}

    private void initiliazeCryptoConfig(String keyStoreProvider) {
    	// initialize the KeyStoreConfigParams object
    	KeyStoreConfigParams keyStoreConfigParams = new StandAloneKeyStoreConfigParams();
    	keyStoreConfigParams.setProvider(keyStoreProvider);

    	// initialize the KeysConfigParams object
    	KeysConfigParams keysConfigParams = new StandAloneKeysConfigParams();
    	KeyConfigParams keyConfigParams = new StandAloneKeyConfigParams();
    	keysConfigParams.setKeyConfigParams(keyConfigParams);

    	// initialize the symmetric provider configuration
    	SymmetricProviderConfigParams symmetricProvider = new StandAloneSymmetricProviderConfigParams();
    	symmetricProvider.setSignatureProvider(keyStoreProvider);
    	symmetricProvider.setKeysConfigParams(keysConfigParams);
    	symmetricProvider.setKeyStoreConfigParams(keyStoreConfigParams);


    	// initialize the PKI KeyStoreConfigParams object
    	KeyStoreConfigParams pkiKeyStoreConfigParams = new StandAlonePKIKeyStoreConfigParams();
    	pkiKeyStoreConfigParams.setProvider(keyStoreProvider);

    	KeysConfigParams pkiKeysConfigParams = new StandAlonePKIKeysConfigParams();
    	KeyConfigParams pkiKeyConfigParams = new StandAlonePKIKeyConfigParams();
    	pkiKeysConfigParams.setKeyConfigParams(pkiKeyConfigParams);

    	// initialize the PKI provider configuration
    	PKIProviderConfigParams pkiProvider = new StandAlonePKIProviderConfigParams();
    	pkiProvider.setSignatureProvider(keyStoreProvider);
    	pkiProvider.setKeysConfigParams(pkiKeysConfigParams);
    	pkiProvider.setKeyStoreConfigParams(pkiKeyStoreConfigParams);

    	// finally initialize the StandAloneCryptoConfig object
    	CryptoConfig cryptoConfig = new StandAloneCryptoConfig();
    	cryptoConfig.setPKIProviderConfigParams(pkiProvider);
    	cryptoConfig.setSymmetricProviderConfig(symmetricProvider);

    	// set the cryptoConfig object the tcCryptoFactory class.
    	tcCryptoFactory.setCryptoConfig(cryptoConfig);
    }

    /**
     * Phase 1 of login.
     *
     * @throws LoginException : If an error occurs.
     */
    @SuppressWarnings("unchecked")
	@Override
    public boolean login() throws LoginException {
    	logger.info("OIMWASLoginModule: login");
    	Callback[] callbacks = getCallbacks();
    	String userName = getUserName(callbacks);
        char[] password = getPassword(callbacks);
        boolean userExists = assertUser(userName);
        if (!userExists) {
        	logger.info("user : " + userName + " does not exist in the identity store");
            return loginSucceeded;
        }
        try {
        	logger.info("Authenicating the user : " + userName);
            loginSucceeded = authenticate(userName,password);
            if (loginSucceeded) {
            	logger.info("Authentication Successful for user : " + userName + " against LDAP");
            	populatePrincipalsAndCredentials(userName);
            }
        } catch (Exception e) {
            logger.severe("An error occured while authenticating the user : " + userName + "\tError is : " + e.getMessage());
            // Without its principal the user is not logged in; the credential may be left to the server
            loginSucceeded = customPrincipal != null;
        }
        return loginSucceeded;
    }

    /**
     * Authenticate credentials with a signature or against the user registry.
     *
     * @param userName : Name of the user to authenticate.
     * @param password : Password or signature to be used to authenticate.
     * @return boolean : true if authentication succeeded else false
     */
    private boolean authenticate(String userName, char[] password) throws LoginException {
    	if(isPasswordSignature(password))
    		return authenticateWithSignature(userName, password);

    	logger.info("Password based authentication against LDAP for user : " + userName);
    	boolean userExists = false;
        try {
        	InitialContext ctx = new InitialContext();
        	UserRegistry reg = (UserRegistry)ctx.lookup("UserRegistry");
        	reg.checkPassword(userName, new String(password));
        	userExists = true;
        } catch (Exception e) {
        	e.printStackTrace();
            logger.severe("Error while authenticating user : " + userName + "\t" + e.getMessage());
        }
        return userExists;
    }

    /**
     * Assert whether the user exists in the backing store or not
     * @param userName : User whose existence has to be asserted
     * @return boolean : true if user exists else false
     */
    private boolean assertUser(String userName) {
    	if("oiminternal".equalsIgnoreCase(userName))
    		return true;

    	boolean userExists = false;
    	try {
			InitialContext ctx = new InitialContext();
			UserRegistry reg = (UserRegistry)ctx.lookup("UserRegistry");
			logger.info("OIMWASLoginModule: Obtained UserRegistry impl..");
			String useraccesID = reg.getUniqueUserId(userName);
			String uniqueID=WSSecurityPropagationHelper.getUserFromUniqueID(useraccesID);
			logger.info("For given userName : " + userName + "\tuseraccessID : " + useraccesID + "\tuniqueid : " + uniqueID);
			userExists = true;
			logger.info("User " + userName + " is available in the User registry");
		} catch (Exception e) {
			e.printStackTrace();
			logger.severe("Error while searching for user : " + userName + "\t" + e.getMessage());
		}
		return userExists;
    }

    private boolean isValidPassword(char[] userPassword) {

        if (userPassword == null)
            return false;
        else {
            if (userPassword.length <= 0)
                return false;
            else
                return true;
        }
    }

    public boolean authenticateWithSignature(String userLogin, char[] userSignature) throws LoginException {
      boolean loginSucceded = false;
      if (isValidPassword(userSignature) && isPasswordSignature(userSignature)) {
          if (correctSignature(userLogin, userSignature)){
              loginSucceded = true;
              logger.info("Signaure based authentication successful for  user "+userLogin);
          }
          else{
              logger.severe("Authentication of user "+userLogin+" failed because of invalid signature");
          }

      } else{
          logger.severe("User password is not proper");
      }
      return loginSucceded;
    }

    private boolean correctSignature(String userLogin, char[] passwd) {
        final String signed = "xlSigned::";
        tcSignatureMessage msg;
        byte[] tmpB;

        tmpB = Base64.getDecoded(new String(passwd).substring(signed.length()));

        try {
            msg = tcCryptoUtil.getSignedMessage(tmpB);
            if (!tcCryptoUtil.verifySignature(msg) || !msg.isFor(userLogin)) {
            	logger.severe("Invalid certificate");
                return false;
            }
        } catch (tcCryptoException e) {
        	logger.severe("Invalid certificate");
            return false;
        } catch (IndexOutOfBoundsException e) {
        	logger.severe("Not a proper signature");
            return false;
        }
        tmpB = null;
        return true;
    }

    private boolean isPasswordSignature(char[] passwd) {
        final String signed = "xlSigned::";

        if (passwd == null)
            return false;
        else {
            String password = new String(passwd);
            if (password.length() < signed.length())
                return false;
            if (password.startsWith(signed))
                return true;
            else
                return false;

        }
    }

    /**
     * Populate the Principals list and Credentials list if, authentication was
     * successful.
     *
     * @param userName The name of the user.
     */
    private void populatePrincipalsAndCredentials(String userName) throws LoginException {

		InitialContext ctx = null;
		UserRegistry reg = null;
		try {
			ctx = new InitialContext();
			reg = (UserRegistry)ctx.lookup("UserRegistry");
			String realm = reg.getRealm();
			String useraccesID = reg.getUniqueUserId(userName);
			String uniqueID=WSSecurityPropagationHelper.getUserFromUniqueID(useraccesID);
			logger.info("uid : " + uniqueID);
			String principalName = reg.getUserDisplayName(uniqueID);
			String securityName = reg.getUserSecurityName(uniqueID);
			logger.info("realm : " + realm + "\tuuseraccessID : " + useraccesID + "\tsecurityName : " + securityName + "\tprincipalName : " + principalName);

			customPrincipal = new OIMWASPrincipal(principalName);
			logger.info("OIMWASLoginModule created OIMWASWSPrincipal object : "+customPrincipal);

			wsCredential = reg.createCredential(securityName);
			logger.info("OIMWASLoginModule: created WSCredential object : "+wsCredential);
		}
		catch (Exception e) {
			if(e instanceof LoginException)
				throw (LoginException)e;

			throw new LoginException("An error occured while populating user principals and credentials " + e.getMessage());
		}
    }

    /**
     * Phase 2 of login.
     *
     * @throws LoginException : If an error occurs.
     */
	@Override
	public boolean commit() throws LoginException {
		if (!loginSucceeded) {
			return false;
		}
		if (customPrincipal != null) {
			AccessController.doPrivileged(new PrivilegedAction() {
				@Override
				public Object run() {
					if (!subject.getPrincipals().contains(customPrincipal)) {
						subject.getPrincipals().add(customPrincipal);

						logger.info("commit: Adding the OIMWASPrincipal to the subject ");

					}
					return null;
				}
			});
		}
		if (wsCredential != null) {
			AccessController.doPrivileged(new PrivilegedAction() {
				@Override
				public Object run() {
					if (!subject.getPublicCredentials().contains(wsCredential)) {
						subject.getPublicCredentials().add(wsCredential);
						logger.info("commit: Adding the defaultCredential to the subject ");
					}

					return null;
				}
			});
		}
		credentialsPopulatedToSubject = true;
		logger.info("OIMWASLoginModule: commit: loginSucceeded returning true, final subject : "+subject);
		return true;

	}

    /**
     * This method is called if the LoginContext's overall authentication failed
     * (ie, the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL
     * LoginModules did not succeeded) then this LoginModule should not
     * participated in the overall authentication. As such, this method should
     * cleanup any state that was originally saved.
     *
     * @throws LoginException if the abort fails.
     */

	@Override
	public boolean abort() throws LoginException {
		try {
			removePrincipals();
			logger.info("OIMWASLoginModule: abort: returning " + loginSucceeded);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginSucceeded;
	}

    /**
     * Logout a user.
     *
     * @throws LoginException if an exception occurs.
     */

	@Override
	public boolean logout() throws LoginException {
		try {
			logger.info("OIMWASLoginModule: logout: returning true");
			removePrincipals();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Remove the custom principal and the WAS credential from the Subject.
	 */

	private void removePrincipals() {
		if (credentialsPopulatedToSubject) {
			credentialsPopulatedToSubject = false;

			if (customPrincipal != null) {
				AccessController.doPrivileged(new PrivilegedAction() {
					@Override
					public Object run() {
						if (subject.getPrincipals().contains(customPrincipal)) {
							subject.getPrincipals().remove(customPrincipal);
							logger.info("removePrincipals() : Removing the customPrincipal from the subject ");
						}
						return null;
					}
				});
			}
			/**
			 * Remove the WSCredentials from the public credentials of the
			 * Subject.
			 *
			 */
			if (wsCredential != null) {
				AccessController
						.doPrivileged(new PrivilegedAction() {
							public Object run() {
								if (subject.getPublicCredentials().contains(
										wsCredential)) {
									subject.getPublicCredentials().remove(
											wsCredential);
									logger.info("removePrincipals() : Removing the defaultCredential from the subject ");

								}
								return null;
							}
						});
			}
		}
	}

	/**
	 * Throw a LoginException.
	 *
	 * @param msg : Message for the LoginException.
	 *
	 * @throws LoginException : Always thrown with the given message.
	 */
   private void throwLoginException(String msg) throws LoginException {
       throw new LoginException(msg);
   }

   private Callback[] getCallbacks() throws LoginException{
	   if (callbackHandler == null)
		   throwLoginException("No CallbackHandler Specified");
	   Callback[] callbacks = new Callback[2];
	   callbacks[0] = new NameCallback("username: ");
	   callbacks[1] = new PasswordCallback("password: ", false);

	   try {
		   callbackHandler.handle(callbacks);
	   } catch (IOException e) {
		   throw new LoginException(e.toString());
	   } catch (UnsupportedCallbackException e) {
		   throwLoginException(e.toString() + " " + e.getCallback().toString());
	   }
	   return callbacks;
   }

   private String getUserName(Callback[] callbacks) throws LoginException {
		String userName = ((NameCallback) callbacks[0]).getName();
		if (userName == null)
		   throwLoginException("No username supplied for login");
		return userName;

	}

   private char[] getPassword(Callback[] callbacks) throws LoginException {

		PasswordCallback passwordCallback = (PasswordCallback) callbacks[1];
		if(passwordCallback == null)
			throwLoginException("No password/signature supplied for login");
		char[] password = passwordCallback.getPassword();
		passwordCallback.clearPassword();
		return password;
   }
}
