/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.api.vo;

/**
 * A user and its status, as read from the identity store.
 */
public class UserInfo {

    private final UserId userId;
    private UserStatus status;

    public UserInfo(UserId userId, UserStatus status) {
        this.userId = userId;
        this.status = status;
    }

    public UserId getUserId() {
        return userId;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return userId + " " + status;
    }
}
