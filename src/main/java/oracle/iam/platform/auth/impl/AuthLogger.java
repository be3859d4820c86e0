package oracle.iam.platform.auth.impl;

import java.util.logging.Logger;

import oracle.iam.platform.auth.resources.LRB;

/**
 * The logger of the platform authentication classes; its IAM-00600.. message codes are the keys
 * of LRB.
 */
public class AuthLogger {

    public static final Logger LOGGER = Logger.getLogger("oracle.iam.platform.auth");

    static {
        LOGGER.setResourceBundle(LRB.DEFAULT);
    }
}
