/*
 * Holds one account's authentication state in memory: stored password, role names, key, type,
 * login name, attempt counters, lock and disable flags, and two password dates. Callers fill it
 * through setters and then query it. isLocked combines the two lock flags, and the two date checks
 * compare the current time with the stored dates. toString reports most fields plus both date
 * checks, but leaves out the password, type, roles and warning date.
 */
package oracle.iam.platform.auth.impl;

import java.sql.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class User {
	/**
	 * Starts empty rather than null. setPassword may still store null, which isCorrectPassword
	 * treats as a mismatch.
	 */
	private String password = "";
	private String type = "";
	private String loginName = "";
	private int key = 0;
	private int loginAttempts = 0;
	private int passwordResetAttempts = 0;
	private boolean mustChangePassword = false;
	private boolean disabled = false;
	private boolean autoLocked = false;
	private boolean manuallyLocked = false;
	private boolean challengeResponseSetFlag = false;
	/**
	 * A set, so adding the same role name twice keeps a single entry.
	 */
	private Set<String> oimRoles = new HashSet<String>();
	/**
	 * Both dates use java.sql.Date, as does the import. A null date makes the matching check below
	 * return false.
	 */
	private java.sql.Date passwordExpiryDate;
	private Date passwordExpiryWarningDate;
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Returns false when either side is null; otherwise it does an exact, case-sensitive
	 * comparison.
	 */
	public boolean isCorrectPassword(String password) {
		if(this.password == null || password == null) {
			return false;
		}
		return this.password.equals(password);
	}
	
	public void addOIMRole(String oimRoleName) {
		this.oimRoles.add(oimRoleName);
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to the set change this user's roles.
	 */
	public Set<String> getOIMRoles() {
		return this.oimRoles;
	}
	
	public void setKey(int key) {
		this.key = key;
	}
	
	public int getKey() {
		return this.key;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return this.type;
	}
	
	public void setMustChangePassword(boolean flag) {
		this.mustChangePassword = flag;
	}
	
	public boolean mustChangePassword() {
		return this.mustChangePassword;
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public boolean isDisabled() {
		return this.disabled;
	}
	
	public void setAutoLocked(boolean autoLockFlag) {
		this.autoLocked = autoLockFlag;
	}

	public boolean isAutoLocked() {
		return this.autoLocked;
	}
	
	public void setManuallyLocked(boolean manualLockFlag) {
		this.manuallyLocked = manualLockFlag;
	}
	
	public boolean isManuallyLocked(){
		return this.manuallyLocked;
	}
	
	/**
	 * True only when now is strictly after the expiry instant. compareTo works on milliseconds, so
	 * if the expiry value sits at midnight, any later moment of that same day already counts as
	 * expired.
	 */
	public boolean isPasswordExpired() {
		if(passwordExpiryDate == null) {
			return false;
		}
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
		if(currentDate.compareTo(passwordExpiryDate) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setLoginAttempts(int loginAttempts) {
		this.loginAttempts = loginAttempts;
	}
	
	public int getLoginAttempts() {
		return this.loginAttempts;
	}
	
	public void setPasswordResetAttempts(int pwdResetAttempts) {
		this.passwordResetAttempts = pwdResetAttempts;
	}
	
	public int getPasswordResetAttempts()	{
		return this.passwordResetAttempts;
	}
	
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	
	public String getLoginName() {
		return this.loginName;
	}
	
	/**
	 * Unlike isCorrectPassword, a null argument just gives false here, while a null stored
	 * password throws NullPointerException.
	 */
	public boolean verifyUserPassword(String password) {
		return this.password.equals(password);
	}

	public void setPasswordExpiryDate(java.sql.Date date) {
		this.passwordExpiryDate = date;
	}
	
	public java.sql.Date getPasswordExpiryDate() {
		return this.passwordExpiryDate;
	}

	public String getPassword() {
		return password;
	}
	
	public void setChallengeResponseSetFlag(boolean flag) {
		this.challengeResponseSetFlag = flag;
	}

	public boolean isChallengeResponseSet() {
		return this.challengeResponseSetFlag;
	}

	/**
	 * True if either lock flag is set; the disabled flag plays no part.
	 */
	public boolean isLocked()
	{
		return this.autoLocked || this.manuallyLocked;
	}

	public Date getPasswordExpiryWarningDate() {
		return passwordExpiryWarningDate;
	}

	public void setPasswordExpiryWarningDate(Date passwordExpiryWarningDate) {
		this.passwordExpiryWarningDate = passwordExpiryWarningDate;
	}

	/**
	 * Uses the same strictly-after millisecond comparison as isPasswordExpired, but against the
	 * warning date.
	 */
	public boolean warnForExpiredPassword() {
		if(this.passwordExpiryWarningDate == null) {
			return false;
		}
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
		if(currentDate.compareTo(passwordExpiryWarningDate) > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// A HashMap, so the order of entries in the printed text is not fixed.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("Login Name", this.loginName);
		map.put("Password Reset Attempts", this.passwordResetAttempts);
		map.put("User Key", this.key);
		map.put("Must Change Password", this.mustChangePassword);
		map.put("User Disabled", this.disabled);
		map.put("User AutoLocked", this.autoLocked);
		map.put("User Manually Locked", this.manuallyLocked);
		map.put("Login Attempts", this.loginAttempts);
		map.put("Password Expiry Date", this.passwordExpiryDate);
		map.put("Password Expired", isPasswordExpired());
		map.put("Password Warning", warnForExpiredPassword());
		map.put("Challenge Response Set", this.challengeResponseSetFlag);
		return map.toString();
	}

}
