/*
 * Stand-in for the identity password-flow library (IPF), which no registry serves: only what this
 * project calls.
 */
package oracle.idm.common.ipf.dpi;

import java.util.List;
import java.util.Map;

import oracle.idm.common.ipf.api.exception.OperationNotSupportedException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.vo.UserId;

/**
 * What the library needs of an identity store: users' attributes, read and written by their
 * logical names.
 */
public interface IdentityStoreDpi {

    void init(Object object);

    WellKnownSchemaAttributes getWellKnownSchemaAttributes(Object object);

    Map<String, Object> getAttributes(UserId userId, List<String> attrs, Object object) throws UserDataException;

    void setAttributes(UserId userId, List<String> objClasses, Map<String, Object> map, Object object) throws UserDataException;

    void setPassword(UserId userId, char[] oldPassword, char[] newPassword, Object object) throws OperationNotSupportedException;

    boolean validatePassword(UserId userId, char[] password, Object object) throws OperationNotSupportedException;

    /** Physical attribute names to the logical names they are read and written by. */
    Map<String, String> getAttributeMap(Object object);
}
