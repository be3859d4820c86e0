/*
 * Stand-in for weblogic.management.security.ProviderMBean, which no registry serves: only what this project calls.
 */
package weblogic.management.security;

/**
 * The configuration of a security provider, which the server hands to it.
 */
public interface ProviderMBean {
}
