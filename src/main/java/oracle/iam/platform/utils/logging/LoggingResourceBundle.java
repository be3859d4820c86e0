package oracle.iam.platform.utils.logging;

import oracle.iam.platform.utils.SuperResourceBundle;

/**
 * Base of the message resource classes: getDefault(), called while the subclass initialises,
 * gives the messages of the properties file named as that subclass.
 */
public class LoggingResourceBundle {

    protected static SuperResourceBundle getDefault() {
        return new SuperResourceBundle(new Throwable().getStackTrace()[1].getClassName());
    }
}
