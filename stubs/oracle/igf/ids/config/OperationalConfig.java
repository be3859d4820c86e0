/*
 * Stand-in for the identity directory library (oracle.igf.ids), which no registry serves: only
 * what this project calls. It hands on to an LDAP server through the UnboundID LDAP SDK.
 */
package oracle.igf.ids.config;

/**
 * Run-time options of an identity directory; the defaults serve.
 */
public class OperationalConfig {
}
