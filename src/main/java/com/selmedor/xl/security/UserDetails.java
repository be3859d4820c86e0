package com.selmedor.xl.security;

/**
 * Value Object class for storing User details
 */
class UserDetails{
    String login;
    String password;
    long loginAttempts;
    long pwdResetAttempts;
    boolean disabled;
    boolean locked;
    boolean changePwdAtNextLogon;
}
