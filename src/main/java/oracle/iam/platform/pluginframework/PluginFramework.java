/*
 * Hands out one PluginRegistry shared by the whole process and created when this class loads.
 */
package oracle.iam.platform.pluginframework;

public class PluginFramework {

    private static final PluginRegistry REGISTRY = new PluginRegistry();

    public static PluginRegistry getPluginRegistry() {
        return REGISTRY;
    }
}
