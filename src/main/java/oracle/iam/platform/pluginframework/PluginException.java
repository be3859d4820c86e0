/*
 * Checked exception with a message and cause for plug-in failures.
 */
package oracle.iam.platform.pluginframework;

public class PluginException extends Exception {

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
