package oracle.iam.platform.pluginframework;

/**
 * Creates plug-ins: a plug-in is a class, named by its id, that implements the plug-in point
 * (an interface named by its class name) and has a public no-argument constructor.
 */
public class PluginRegistry {

    public Object getPluginInstance(String pluginPoint, String pluginId) throws PluginException {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = PluginRegistry.class.getClassLoader();
            }
            Class<?> point = Class.forName(pluginPoint, true, loader);
            Class<?> plugin = Class.forName(pluginId, true, loader);
            if (!point.isAssignableFrom(plugin)) {
                throw new PluginException("Plug-in " + pluginId + " does not implement " + pluginPoint, null);
            }
            return plugin.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PluginException("Plug-in " + pluginId + " for " + pluginPoint + " cannot be created", e);
        }
    }
}
