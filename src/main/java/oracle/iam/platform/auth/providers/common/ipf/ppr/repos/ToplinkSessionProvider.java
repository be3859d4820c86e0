/*
 * Hands out the persistence session named ipf, built from the bundled session XML on first use and
 * then kept by the shared SessionManager. It also makes sure the session logs through Java
 * logging.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr.repos;

import org.eclipse.persistence.logging.JavaLog;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.factories.SessionManager;
import org.eclipse.persistence.sessions.factories.XMLSessionConfigLoader;

public class ToplinkSessionProvider {

    private static final String TOPLINK_SESSION_NAME = "ipf";
    private static final String IPF_SESSION_FILE = "META-INF/ipf-ppr-session.xml";
    private static JavaLog log = new JavaLog();

    public static Session getSession() {
		XMLSessionConfigLoader configLoader = new XMLSessionConfigLoader(IPF_SESSION_FILE);
		SessionManager mgr = SessionManager.getManager();
		// Loads with this class's class loader and logs the session in. It does not refresh the
		// session or check class loaders on later calls.
		Session session = mgr.getSession(configLoader, TOPLINK_SESSION_NAME,ToplinkSessionProvider.class.getClassLoader(), true, false, false);
		if(session.getSessionLog() == null || !(session.getSessionLog() instanceof JavaLog)) {
			session.setSessionLog(log);
		}
		return session;
    }
}
