/*
 * Holds the string keys and names that the factory, the identity-store resolver and Util share:
 * option keys, the directory profile, logical attribute names, a JNDI name and server-type values.
 */
package oracle.iam.platform.auth.providers.common.ipf;

public interface IPFConstants {

    /**
     * Interface fields are implicitly public static final, and the shown code compares
     * IDSTORE_TYPE values and SERVER_TYPE_WLS ignoring case.
     */
    public static final String
            fNameAttr                   = "First Name",
            lNameAttr                   = "Last Name", 
            emailAttr                   = "Email",
            commonIdAttr                = "CommonIdAttr",
            loginIdAttr                 = "User Login",
            challengeQsAttr             = "Challenge Questions",
            challengeAsAttr             = "Challenge Answers",
            ipfMode                     = "IpfMode",
            IDSProfile                  = "OIMProfile",
            objectClassAttr             = "objectClass",
            IDSTORE_TYPE                = "IDSTORE_TYPE",
            LDAP_IDSTORE                = "LDAP",
            DS_JNDI_NAME                = "jdbc/operationsDB",
            SERVER_TYPE                 = "oracle.iam.platform.auth.providers.common.ipf.SERVER_TYPE",
            SERVER_TYPE_WLS             = "WLS";
}
