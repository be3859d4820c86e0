/*
 * Session customizer run by the persistence layer on the loaded session, changing each registered
 * class descriptor in place.
 */
package oracle.iam.platform.auth.providers.common.ipf.ppr.repos;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.sessions.Session;

/**
 * Marks every descriptor of the session as isolated and makes it use a weak identity map.
 *
 */
public class IPFServerSessionCustomizer implements SessionCustomizer {
    @Override
    public void customize(Session serverSession) throws Exception {
        Map descriptors = serverSession.getDescriptors();
        Iterator iterator = descriptors.keySet().iterator();
        // Iterates the keys and looks each descriptor up, so every class in the map gets the same
        // settings with no per-class exceptions.
        while (iterator.hasNext()) {
            ClassDescriptor descriptor = (ClassDescriptor) descriptors.get(iterator.next());
            descriptor.setIsIsolated(true);
            // Existence checks for these objects go to the database instead of relying on the
            // cache.
            descriptor.getQueryManager().checkDatabaseForDoesExist();
            descriptor.setUnitOfWorkCacheIsolationLevel(0);
            descriptor.useWeakIdentityMap();
        }
    }
}
