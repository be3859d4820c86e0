package oracle.iam.platform.auth.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * This class captures the error messages and debug messages for the IdM Core
 * platform authentication.
 * 
 */
public final class LRB extends LoggingResourceBundle {

	/***************************************************
	 * Message Bundle Objects for this type
	 **************************************************/
	public static final SuperResourceBundle DEFAULT = getDefault();

}
