package oracle.iam.platform;

/**
 * The roles that mark a user's password state after login.
 */
public enum Role {
    mustchangepasswd, pswdexpired, pswdexpirewarn, challengenotset
}
