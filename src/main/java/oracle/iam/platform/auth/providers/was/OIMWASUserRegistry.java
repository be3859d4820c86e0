/*
 * Adapts a database-backed identity store to the WebSphere custom user registry contract by
 * delegating every user and group lookup to one Authenticator. initialize must run first: it
 * builds the connection settings from the registry properties and a J2C auth alias, obtains the
 * Authenticator, and installs a process-wide crypto configuration. Most methods accept either a
 * plain name or a "key=value,..." string and reduce it to the value between the first '=' and the
 * first ','. Unique IDs are produced as "uid=<login>,o=oimRealm" for users and
 * "cn=<group>,o=oimRealm" for groups. The fixed group "oimusers" is added to most group results,
 * so every user appears to belong to it.
 */
package oracle.iam.platform.auth.providers.was;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.CertificateMapNotSupportedException;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.cred.WSCredential;
import com.ibm.ws.security.auth.j2c.WSPrincipalMappingLoginModule;
import com.selmedor.xl.crypto.tcCryptoFactory;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.iam.platform.auth.impl.Authenticator;
import oracle.iam.platform.auth.impl.ProviderConfig;
import oracle.iam.platform.auth.impl.User;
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

public class OIMWASUserRegistry implements UserRegistry {

	/**
	 * Fixed group name added to group listings and used as the fallback in getUniqueGroupId.
	 */
	private static String GROUP_NAME="oimusers";
	
	/**
	 * Both stay null until initialize succeeds; a lookup made earlier fails with a
	 * NullPointerException on authn, which the lookup methods wrap in CustomRegistryException or
	 * treat as invalid.
	 */
	protected Authenticator authn = null;
	protected ProviderConfig connectInfo = null;

	/**
	 * Reads DBDriver, DBUrl and the two keystore provider names from the registry properties, and
	 * takes the database user and password from a WebSphere auth alias. Any failure, including a
	 * missing alias, becomes a CustomRegistryException that carries only the original message.
	 */
	public void initialize(Properties props) throws CustomRegistryException,
			RemoteException {
		try {
			String dbDriver = props.getProperty("DBDriver");
			String dbUrl = props.getProperty("DBUrl");
			String pkiProvider = props.getProperty("PKIKeystore_Provider");
			String symProvider = props
					.getProperty("SymmetricKey_Keystore_Provider");

			String oimOperationsDBAuthAliasName = props
					.getProperty("OIMOperationsDBAuthAliasName");

			// Without an explicit alias name, the default is "<CellName>/oimOperationsDB_alias";
			// if CellName is also absent, string concatenation yields
			// "null/oimOperationsDB_alias".
			if (oimOperationsDBAuthAliasName == null) {
				String cell = props.getProperty("CellName");
				oimOperationsDBAuthAliasName = cell + "/"
						+ "oimOperationsDB_alias";
			}

			Properties authProperties = WSPrincipalMappingLoginModule
					.getAuthData(oimOperationsDBAuthAliasName);
			String dbUser = authProperties.getProperty("username");
			String password = authProperties.getProperty("password");
			// A missing password in the alias is passed on as a null char array rather than an
			// empty one.
			char[] dbPassword = password != null ? password.toCharArray()
					: null;

			connectInfo = new ProviderConfig(dbUrl, dbDriver, dbUser,
					dbPassword, pkiProvider, symProvider);

			authn = Authenticator.getInstance(connectInfo);

			// Runs after the Authenticator is created; the configuration goes into a static
			// setter, so it applies to every tcCryptoFactory user in the process, not just this
			// registry.
			initiliazeCryptoConfig(connectInfo);
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage());
		}
	}

	/**
	 * Builds two parallel trees, symmetric and PKI, each with a keystore config and a key config.
	 * In each tree the keystore provider and the signature provider are set to the same provider
	 * name from connectInfo.
	 */
	private void initiliazeCryptoConfig(ProviderConfig connectInfo) {

		KeyStoreConfigParams keyStoreConfigParams = new StandAloneKeyStoreConfigParams();
		keyStoreConfigParams.setProvider(connectInfo
				.getSymmetricKeyKeystoreProviderName());

		KeysConfigParams keysConfigParams = new StandAloneKeysConfigParams();
		KeyConfigParams keyConfigParams = new StandAloneKeyConfigParams();
		keysConfigParams.setKeyConfigParams(keyConfigParams);

		SymmetricProviderConfigParams symmetricProvider = new StandAloneSymmetricProviderConfigParams();
		symmetricProvider.setSignatureProvider(connectInfo
				.getSymmetricKeyKeystoreProviderName());
		symmetricProvider.setKeysConfigParams(keysConfigParams);
		symmetricProvider.setKeyStoreConfigParams(keyStoreConfigParams);

		KeyStoreConfigParams pkiKeyStoreConfigParams = new StandAlonePKIKeyStoreConfigParams();
		pkiKeyStoreConfigParams.setProvider(connectInfo
				.getPKIKeyStoreProviderName());
		KeysConfigParams pkiKeysConfigParams = new StandAlonePKIKeysConfigParams();
		KeyConfigParams pkiKeyConfigParams = new StandAlonePKIKeyConfigParams();
		pkiKeysConfigParams.setKeyConfigParams(pkiKeyConfigParams);

		PKIProviderConfigParams pkiProvider = new StandAlonePKIProviderConfigParams();
		pkiProvider.setSignatureProvider(connectInfo
				.getPKIKeyStoreProviderName());
		pkiProvider.setKeysConfigParams(pkiKeysConfigParams);
		pkiProvider.setKeyStoreConfigParams(pkiKeyStoreConfigParams);

		CryptoConfig cryptoConfig = new StandAloneCryptoConfig();
		cryptoConfig.setPKIProviderConfigParams(pkiProvider);
		cryptoConfig.setSymmetricProviderConfig(symmetricProvider);

		tcCryptoFactory.setCryptoConfig(cryptoConfig);
	}

	/**
	 * Returns the name that was authenticated: the raw userSecurityName for a signed password,
	 * otherwise the stripped name. Any failure, including a null password hitting toCharArray, is
	 * reported as PasswordCheckFailedException.
	 */
	public String checkPassword(String userSecurityName, String password)
			throws PasswordCheckFailedException, CustomRegistryException,
			RemoteException {
		String loginName = userSecurityName;
		// A password starting with "xlSigned::" skips name stripping, so the full security name is
		// passed to authenticate unchanged.
		if (!isPasswordSignature(password)) {
			try {
				// Example: "uid=jdoe,o=oimRealm" gives begin 4 and end 8, so "jdoe". With no
				// comma, end is -1 and substring throws, so the whole string is kept; with no '=',
				// begin is 0, so "jdoe,x" becomes "jdoe".
				loginName = userSecurityName.substring(
						userSecurityName.indexOf("=") + 1,
						userSecurityName.indexOf(",")).trim();
			} catch (StringIndexOutOfBoundsException e) {
				loginName = userSecurityName;
			}
		}
		try {
			authn.authenticate(loginName, password.toCharArray());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PasswordCheckFailedException(ex);
		}

		return loginName;
	}

	/**
	 * Returns false for null or short input; otherwise the result is exactly the startsWith test.
	 */
	private boolean isPasswordSignature(String password) {
		String signed = "xlSigned::";
		if (password == null)
			return false;
		if (password.length() < signed.length())
			return false;
		if (password.startsWith(signed))
			return true;
		else
			return false;
	}

	/**
	 * Maps only the first certificate in the chain. A null array returns null, and an empty array
	 * fails with "Certificate not found".
	 */
	public String mapCertificate(X509Certificate[] cert)
			throws CertificateMapNotSupportedException,
			CertificateMapFailedException, CustomRegistryException,
			RemoteException {
		String name = null;
		if (cert == null)
			return null;
		X509Certificate cert1 = null;
		if (cert.length > 0) {
			cert1 = cert[0];
			try {
				// The subject DN is returned unstripped, for example "CN=jdoe, OU=x". isValidUser
				// strips it to "jdoe" only for the existence check.
				name = cert1.getSubjectDN().getName();
			} catch (Exception e) {
				e.printStackTrace();
				throw new CertificateMapNotSupportedException(e.getMessage());
			}

			if (!isValidUser(name))
				throw new CertificateMapFailedException(name);
			else {
				return name;
			}
		}

		throw new CertificateMapFailedException("Certificate not found");
	}

	/**
	 * Realm name used as the "o=" part of every unique user and group ID built in this class.
	 */
	public String getRealm() throws CustomRegistryException, RemoteException {
		return "oimRealm";
	}

	public Result getUsers(String pattern, int limit)
			throws CustomRegistryException, RemoteException {
		List<String> allUsers = new ArrayList<String>();
		Result result = new Result();
		try {
			allUsers = authn.getUsers(pattern, limit);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}

		// Reaching exactly the limit sets hasMore even when no further entries exist. Limit 0 is all.
		if (limit > 0 && allUsers.size() == limit)
			result.setHasMore();

		result.setList(allUsers);

		return result;
	}

	/**
	 * Strips the name as in checkPassword and returns the store's login name. A null user from the
	 * store makes getLoginName throw, which surfaces as CustomRegistryException.
	 */
	public String getUserDisplayName(String userSecurityName)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		String loginName = userSecurityName;
		try {
			loginName = userSecurityName.substring(
					userSecurityName.indexOf("=") + 1,
					userSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			loginName = userSecurityName;
		}
		try {
			User user = authn.getUserFromIDStore(loginName);
			return user.getLoginName();
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e);
		}
	}

	/**
	 * Example: "uid=jdoe,o=oimRealm" is stripped to "jdoe" and returned as "uid=" plus the store's
	 * login name plus ",o=oimRealm".
	 */
	public String getUniqueUserId(String userSecurityName)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		String loginName = userSecurityName;
		try {
			loginName = userSecurityName.substring(
					userSecurityName.indexOf("=") + 1,
					userSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			loginName = userSecurityName;
		}
		try {
			User user = authn.getUserFromIDStore(loginName);
			String returnString = "uid=" + user.getLoginName()
					+ ","
					+ "o="
					+ getRealm();
			return returnString;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e);
		}
	}

	/**
	 * Reverses getUniqueUserId by stripping "uid=...,o=oimRealm" back to the bare login name,
	 * confirmed through the store lookup.
	 */
	public String getUserSecurityName(String uniqueUserId)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		String loginName = uniqueUserId;
		try {
			loginName = uniqueUserId.substring(uniqueUserId.indexOf("=") + 1,
					uniqueUserId.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			loginName = uniqueUserId;
		}
		try {
			User user = authn.getUserFromIDStore(loginName);

			String returnString = user.getLoginName();
			return returnString;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e);
		}
	}

	/**
	 * Never throws for lookup problems: a null user or any exception from the store, including an
	 * uninitialised authn, gives false.
	 */
	public boolean isValidUser(String userSecurityName)
			throws CustomRegistryException, RemoteException {
		String loginName = userSecurityName;
		try {
			loginName = userSecurityName.substring(
					userSecurityName.indexOf("=") + 1,
					userSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			loginName = userSecurityName;
		}
		try {
			User user = authn.getUserFromIDStore(loginName);
			if (user == null)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike the other lookups, a store exception here is rethrown without printing its stack
	 * trace.
	 */
	public Result getGroups(String pattern, int limit)
			throws CustomRegistryException, RemoteException {

		List allGroups = new ArrayList();
		Result result = new Result();

		try {
			allGroups = authn.getGroups(pattern, limit);
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage());
		}
		// Added after the lookup, so it counts toward the limit. For example, 9 store groups with
		// limit 10 become 10 entries; 10 store groups fill the limit and set hasMore instead.
		if (limit > 0 && allGroups.size() >= limit) {
			result.setHasMore();
		} else {
			allGroups.add(GROUP_NAME);
		}

		result.setList(allGroups);
		return result;
	}

	/**
	 * The group name is stripped like the user names, so "cn=admins,o=oimRealm" queries the store
	 * for "admins".
	 */
	public String getGroupDisplayName(String uniqueGroupId)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		String groupName = uniqueGroupId;
		try {
			groupName = uniqueGroupId.substring(uniqueGroupId.indexOf("=") + 1,
					uniqueGroupId.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			groupName = uniqueGroupId;
		}
		String displayName = null;
		try {
			displayName = authn.getGroupDisplayName(groupName);
			return displayName;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}
	}

	/**
	 * A null result from the store is replaced with "oimusers", so a name the store does not know
	 * still yields "cn=oimusers,o=oimRealm". isValidGroup does not apply this fallback and returns
	 * false in that case.
	 */
	public String getUniqueGroupId(String groupSecurityName)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		String displayName = null;
		String groupName = groupSecurityName;
		try {
			groupName = groupSecurityName.substring(
					groupSecurityName.indexOf("=") + 1,
					groupSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			groupName = groupSecurityName;
		}
		try {
			displayName = authn.getUniqueGroupId(groupName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}
		if(displayName==null){
			displayName = GROUP_NAME;
		}
		String returnString = "cn=" + displayName + "," + "o="
				+ getRealm();
		return returnString;
	}

	/**
	 * Returns the user's groups in unique-ID form, with "oimusers" always appended last. For
	 * example, the store's ["admins"] becomes ["cn=admins,o=oimRealm", "cn=oimusers,o=oimRealm"].
	 */
	public List<String> getUniqueGroupIds(String userSecurityName)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {

		List<String> tempGroups = new ArrayList<String>();
		List<String> allGroups = new ArrayList<String>();
		String loginName = userSecurityName;
		try {
			loginName = userSecurityName.substring(
					userSecurityName.indexOf("=") + 1,
					userSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			loginName = userSecurityName;
		}
		try {
			tempGroups = authn.getUniqueGroupIds(loginName);
			// Adds to the list returned by the store, so that list must be modifiable; if add
			// throws, the exception is caught below and rethrown as CustomRegistryException.
			tempGroups.add(GROUP_NAME);
			for (String string : tempGroups) {
				allGroups.add("cn=" + string + "," + "o="
						+ getRealm());
			}
			return allGroups;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}
	}

	/**
	 * Strips a "cn=...,o=..." ID and returns the name exactly as the store gives it, without the
	 * realm wrapping.
	 */
	public String getGroupSecurityName(String uniqueGroupId)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		String groupName = uniqueGroupId;
		try {
			groupName = uniqueGroupId.substring(uniqueGroupId.indexOf("=") + 1,
					uniqueGroupId.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			groupName = uniqueGroupId;
		}
		String displayName = null;
		try {
			displayName = authn.getGroupSecurityName(groupName);
			String returnString = "cn=" + displayName + "," + "o="
					+ getRealm();
			returnString = displayName;
			return returnString;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}
	}

	/**
	 * Uses the same store call as getUniqueGroupId, but any exception or a null result means
	 * invalid, with no "oimusers" fallback.
	 */
	public boolean isValidGroup(String groupSecurityName)
			throws CustomRegistryException, RemoteException {
		String groupName = groupSecurityName;
		try {
			groupName = groupSecurityName.substring(
					groupSecurityName.indexOf("=") + 1,
					groupSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			groupName = groupSecurityName;
		}
		try {
			String displayName = authn.getUniqueGroupId(groupName);
			if (displayName == null)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Result getUsersForGroup(String groupSecurityName, int limit)
			throws NotImplementedException, EntryNotFoundException,
			CustomRegistryException, RemoteException {
		return getUsersNames(groupSecurityName, limit);

	}

	/**
	 * Strips the group name, asks the store for up to limit member names, and sets hasMore when
	 * exactly limit names come back. With limit 10 and 10 results, hasMore is set even if the
	 * group has no more members.
	 */
	private Result getUsersNames(String groupSecurityName, int limit)
			throws NotImplementedException, EntryNotFoundException,
			CustomRegistryException, RemoteException {
		List<String> allUsers = new ArrayList<String>();
		Result result = new Result();

		String groupName = groupSecurityName;
		try {
			groupName = groupSecurityName.substring(
					groupSecurityName.indexOf("=") + 1,
					groupSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			groupName = groupSecurityName;
		}

		try {
			allUsers = authn.getUsersNames(groupName, limit);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}

		if (limit > 0 && allUsers.size() == limit) {
			result.setHasMore();
		}

		result.setList(allUsers);
		return result;
	}

	/**
	 * Returns bare group names rather than unique IDs, plus "oimusers" appended at the end.
	 */
	public List getGroupsForUser(String userSecurityName)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		return getGroupsNames(userSecurityName);

	}

	private List getGroupsNames(String userSecurityName)
			throws EntryNotFoundException, CustomRegistryException,
			RemoteException {
		List<String> allGroups = new ArrayList<String>();
		String loginName = userSecurityName;
		try {
			loginName = userSecurityName.substring(
					userSecurityName.indexOf("=") + 1,
					userSecurityName.indexOf(",")).trim();
		} catch (StringIndexOutOfBoundsException e) {
			loginName = userSecurityName;
		}

		try {
			// As in getUniqueGroupIds, "oimusers" is added to the store's own list, so that list
			// must accept additions.
			allGroups = authn.getUniqueGroupIds(loginName);
			allGroups.add(GROUP_NAME);
			return allGroups;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomRegistryException(e.getMessage());
		}
	}

	/**
	 * Always throws, so callers cannot build credentials through this registry.
	 */
	public WSCredential createCredential(String userSecurityName)
			throws NotImplementedException, EntryNotFoundException,
			CustomRegistryException, RemoteException {
		throw new NotImplementedException(
				"createCredential() is not implemented in OIM");
	}
}
