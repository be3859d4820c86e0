/*
 * Stand-in for weblogic.security.acl.internal.AuthenticatedSubject, which no registry serves: only what this project calls.
 */
package weblogic.security.acl.internal;

/**
 * The server's kernel identity, which gives access to its runtime.
 */
public final class AuthenticatedSubject {
}
