package oracle.iam.platform.utils.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's cache of shared objects, by key. The group names the kind of entry; entries are
 * kept for the life of the process.
 */
public class Cache {

    private static final Cache INSTANCE = new Cache();
    private final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<String, Object>();

    public static Cache getInstance() {
        return INSTANCE;
    }

    public Object getFromCache(String key) {
        return entries.get(key);
    }

    public void putInCache(String key, Object value, String group) {
        entries.put(key, value);
    }
}
