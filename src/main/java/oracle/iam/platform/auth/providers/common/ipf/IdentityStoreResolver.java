/*
 * Backs the IPF identity-store interface with a user manager from an identity directory that the
 * constructor opens once. The constructor derives the schema-attribute names and fills a static
 * map from physical to logical attribute names. Reads and writes then find one user by login id
 * through a subtree search and fail unless exactly one entry matches. Setting and validating
 * passwords are rejected, so only attribute access is served here.
 */
package oracle.iam.platform.auth.providers.common.ipf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.WellKnownSchemaAttributes;
import oracle.igf.ids.Entity;
import oracle.igf.ids.IDSException;
import oracle.igf.ids.IdentityDirectory;
import oracle.igf.ids.IdentityDirectoryFactory;
import oracle.igf.ids.ModAttribute;
import oracle.igf.ids.ModifyOptions;
import oracle.igf.ids.ReadOptions;
import oracle.igf.ids.ResultSet;
import oracle.igf.ids.SearchFilter;
import oracle.igf.ids.SearchOptions;
import oracle.igf.ids.User;
import oracle.igf.ids.UserManager;
import oracle.igf.ids.config.EntityDef;
import oracle.igf.ids.config.IdentityStoreConfig;
import oracle.igf.ids.config.OperationalConfig;

final public class IdentityStoreResolver implements IdentityStoreDpi {

    private static final Logger _logger = Logger.getLogger("oracle.iam.platform.auth.providers.common.ipf.IdentityStoreResolver");
    /**
     * Built in the constructor and replaceable by init, it supplies the login-id attribute that
     * getUserByLoginId uses for every search.
     */
    private WellKnownSchemaAttributes wellKnownSchemaAttributes = null;
    private IdentityDirectory ids=null;
    private UserManager userMgr = null;
    private OperationalConfig opConfig = null;
    /**
     * Static, so every instance shares it: each constructor call rewrites the same keys, and
     * getAttributeMap hands out this very map.
     */
    private static final Map<String,String> schemaAttrMap = new HashMap<String,String>();

    /**
     * Any IDSException while opening the directory or reading its config is logged and rethrown
     * unchecked. When IPFAPIFactory is the caller, the cached API stays unset, so a later call
     * tries again.
     */
    public IdentityStoreResolver (final Map<String, ?> options) {
        IdentityDirectoryFactory factory = new IdentityDirectoryFactory ();
        try {
            ids = factory.getIdentityDirectory(IPFConstants.IDSProfile, new OperationalConfig());
            opConfig = ids.getOperationalConfig ();
            IdentityStoreConfig cfg = ids.getIdentityStoreConfig (); 
            userMgr = ids.getUserManager ();
            EntityDef def = userMgr.getEntityDef ();
            // This string reaches IpfApi.Mode.valueOf in OIMWellKnownSchemaAttributes, so it must
            // name a Mode constant or construction fails with IllegalArgumentException.
            String ipfmode = cfg.getUserStateMode().toString();
            // Unlike the other names, the login-id attribute is the fixed logical name from
            // IPFConstants and is not read from the entity definition.
            String idStoreLoginIdAttr = IPFConstants.loginIdAttr;
            String idStoreCommonIdAttr = def.getCommonIdAttribute ();
            String idStoreEmailAttr = def.getMailAttribute ();
            String idStoreFNameAttr = def.getFirstnameAttribute ();
            String idStoreLNameAttr = def.getLastnameAttribute ();
            // The challenge question and answer attributes are passed as null, so the resulting
            // schema reports none.
            wellKnownSchemaAttributes = new OIMWellKnownSchemaAttributes(ipfmode, idStoreLoginIdAttr, idStoreCommonIdAttr, idStoreFNameAttr, idStoreLNameAttr, idStoreEmailAttr, null, null);

            // Each entry maps a physical LDAP attribute to the first logical name the directory
            // returns for it, because get(0) takes only that first name.
            schemaAttrMap.put("orclUserPwdHistory", ids.getPhysicalToLogicalAttr("orclUserPwdHistory").get(0));
            schemaAttrMap.put("orclAccountEnabled", ids.getPhysicalToLogicalAttr("orclAccountEnabled").get(0));
            schemaAttrMap.put("orclUserAccountLocked", ids.getPhysicalToLogicalAttr("orclUserAccountLocked").get(0));
            schemaAttrMap.put("orclLockedReason", ids.getPhysicalToLogicalAttr("orclLockedReason").get(0));
            schemaAttrMap.put("orclUserLockedOnDate", ids.getPhysicalToLogicalAttr("orclUserLockedOnDate").get(0));
            schemaAttrMap.put("orclLockoutTime", ids.getPhysicalToLogicalAttr("orclLockoutTime").get(0));
            schemaAttrMap.put("orclLoginAttemptsCtr", ids.getPhysicalToLogicalAttr("orclLoginAttemptsCtr").get(0));
            schemaAttrMap.put("orclLastSuccessfulLoginDate", ids.getPhysicalToLogicalAttr("orclLastSuccessfulLoginDate").get(0));
            schemaAttrMap.put("orclLastFailedLoginDate", ids.getPhysicalToLogicalAttr("orclLastFailedLoginDate").get(0));
            schemaAttrMap.put("orclUserPwdResetAttemptsCtr", ids.getPhysicalToLogicalAttr("orclUserPwdResetAttemptsCtr").get(0));
            schemaAttrMap.put("orclPwdChangeRequired", ids.getPhysicalToLogicalAttr("orclPwdChangeRequired").get(0));
            schemaAttrMap.put("orclUserPwdCantChange", ids.getPhysicalToLogicalAttr("orclUserPwdCantChange").get(0));
            schemaAttrMap.put("orclUserPwdNeverExpires", ids.getPhysicalToLogicalAttr("orclUserPwdNeverExpires").get(0));
            schemaAttrMap.put("orclUserPwdGenerated", ids.getPhysicalToLogicalAttr("orclUserPwdGenerated").get(0));
            schemaAttrMap.put("orclUserPwdCreationDate", ids.getPhysicalToLogicalAttr("orclUserPwdCreationDate").get(0));
            schemaAttrMap.put("orclUserPwdExpirationDate", ids.getPhysicalToLogicalAttr("orclUserPwdExpirationDate").get(0));
            schemaAttrMap.put("orclUserPwdWarnDate", ids.getPhysicalToLogicalAttr("orclUserPwdWarnDate").get(0));
            schemaAttrMap.put("orcluserpwdchallengeques", ids.getPhysicalToLogicalAttr("orcluserpwdchallengeques").get(0));
            schemaAttrMap.put("orcluserpwdchallengeans", ids.getPhysicalToLogicalAttr("orcluserpwdchallengeans").get(0));

            _logger.finest ("Initialized LDAP Identity Store Resolver with IPF mode : " + ipfmode + ", physical loginid attribute : " + idStoreLoginIdAttr +", physical commonid attribute : " + idStoreCommonIdAttr);
        } catch (IDSException ex) {
            _logger.log(Level.SEVERE, "Could not initialize IDS with profile : '" + IPFConstants.IDSProfile +"'", ex);
            throw new RuntimeException (ex);
        } 
    }

    /**
     * Only a WellKnownSchemaAttributes argument replaces the schema; IPFAPIFactory passes null,
     * which keeps the one built in the constructor.
     */
    @Override
    public void init(final Object object) {
        if (object !=null && (object instanceof WellKnownSchemaAttributes)) 
            wellKnownSchemaAttributes = (WellKnownSchemaAttributes) object;
    }

    @Override
    public WellKnownSchemaAttributes getWellKnownSchemaAttributes(final Object object) {
        return wellKnownSchemaAttributes;
    }

    @Override
    public Map<String, Object> getAttributes(final UserId userId, final List<String> attrs, final Object object) throws UserDataException {
        String loginId = userId.getValue();

        try {
            User user = getUserByLoginId(loginId, attrs);
            // Keys are the requested names. Attributes whose value is null are skipped, so the map
            // can hold fewer entries than attrs, or none when no requested attribute is set.
            Map<String, Object> data = new HashMap<String, Object>(attrs.size());

            for (String attr: attrs)  {
                String val = user.getAttributeValue(attr);
                _logger.finest(attr + " : " + val);
                if (val != null) 
                    data.put(attr, String.valueOf(val));
            }
            return data;
        } catch (IDSException e) {
            _logger.log(Level.SEVERE, "An error occured while fetching attribute for user with loginid: " + loginId, e);
            throw new UserDataException(e);
        }
    }

  @Override
  public void setAttributes(final UserId userId, final List<String> objClasses, final Map<String, Object> map, final Object object) throws UserDataException
  {
    String loginId = userId.getValue();
    // A null or empty map returns before any search, so objClasses are not applied either and a
    // missing user raises no error.
    if ((map == null) || (map.size() <= 0))
    {
      _logger.finest("Returning as no attribute to update for loginId: " + loginId);
      return;
    }
    try
    {
      // An empty list of requested attributes is enough, since the user is only needed as the
      // target of modify.
      User user = getUserByLoginId(loginId, new ArrayList<String>());
      _logger.finest("Attributes and their values to be updated for loginId '" + loginId + "' : " + map);
      Iterator<Map.Entry<String, Object>> itr = map.entrySet().iterator();


      // Each map entry becomes one modification built without an explicit mod type. All of them,
      // plus any objectClass addition, go to the directory in the single modify call below.
      List<ModAttribute> attrs = new ArrayList<ModAttribute>(map.size());
      while (itr.hasNext())
      {
        Map.Entry<String, Object> mp = itr.next();
        String attr = mp.getKey();
        Object attrVal = mp.getValue();
        attrs.add(new ModAttribute(attr, attrVal));
      }
      _logger.finest("ObjectClasses to be added to user with loginId: " + loginId);
      if ((objClasses != null) && (objClasses.size() > 0))
      {
        // Object classes are added as values of objectClass, on top of the ones the entry already
        // has.
        ModAttribute objClassAttr = new ModAttribute("objectClass", objClasses, ModAttribute.ModType.ADD_VALUE);
        attrs.add(objClassAttr);
      }
      user.modify(attrs, new ModifyOptions());
    }
    catch (IDSException e)
    {
      _logger.log(Level.SEVERE, "An error occured while setting attribute for user with loginid: " + loginId, e);
      throw new UserDataException(e);
    }
  }

    /**
     * A page size of 2 is enough to tell three outcomes apart. With no first result it throws "No
     * matching user"; one result with nothing after it is returned; a second result throws the
     * duplicate error, as when two entries share login id jdoe.
     */
    private User getUserByLoginId (String loginId, List<String> attrs) throws UserDataException, IDSException {
        _logger.finest("Searching user with login id: '" + loginId + "' for following attributes: " + attrs);

        SearchOptions options = new SearchOptions ();
        options.setSearchScope (ReadOptions.SearchScope.SUBTREE);
        options.setRequestedAttrs (attrs);
        options.setPageSize (2);
        // The filter uses whatever login-id attribute the current schema holds, which is the fixed
        // logical name unless init replaced the schema.
        SearchFilter filter = new SearchFilter(wellKnownSchemaAttributes.getLoginIdAttr(),
                oracle.igf.ids.SearchFilter.Operator.EQUALS,
                loginId);

        ResultSet<? extends Entity> users = userMgr.searchUsers(filter, options);
        if (!users.hasMore ()) { 
            throw new UserDataException("No matching user found with login id: " + loginId);
        }

        User user = (User)users.getNext();
        if (users.hasMore()) {
            throw new UserDataException("More than one matching users found with login id: " + loginId);
        }
        return user;
    }

    /**
     * Both password operations always throw OperationNotSupportedException naming the method, so
     * callers cannot set or check passwords through this resolver.
     */
    @Override
    public void setPassword(final UserId userId, final char[] chars, final char[] chars1, final Object object) throws OperationNotSupportedException {
        throw new OperationNotSupportedException("setPassword");
    }

    @Override
    public boolean validatePassword(final UserId userId, final char[] chars, final Object object) throws OperationNotSupportedException {
        throw new OperationNotSupportedException("validatePassword");
    }

    /**
     * Returns the shared static map itself, not a copy.
     */
    @Override
    public Map<String, String> getAttributeMap(final Object object) {
        return schemaAttrMap;
    }
}
