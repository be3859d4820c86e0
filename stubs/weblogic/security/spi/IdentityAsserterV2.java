/*
 * Stand-in for weblogic.security.spi.IdentityAsserterV2, which no registry serves: only what this project calls.
 */
package weblogic.security.spi;

/**
 * No member of it is called by this project.
 */
public interface IdentityAsserterV2 {
}
