/*
 * Host stand-in for the WebSphere server: it does the server's part for this project's WebSphere
 * plug-ins. It creates the user registry class named by "registryClass" in a properties file,
 * initialises it with those properties and binds it in JNDI as "UserRegistry", as the server does
 * for a custom registry. Then it answers one registry call given on the command line, as the
 * server's administration does, or logs a user in through the JAAS entry xlWebSphere
 * (stubs/config/jaas.config), and prints the result or the failure.
 *
 * Usage: host.WebSphere <registry.properties> <registry method> [arguments...]
 *        host.WebSphere <registry.properties> login <user> <password>
 */
package host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.naming.InitialContext;

import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;

public final class WebSphere {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Usage: host.WebSphere <registry.properties> <registry method> [arguments...]");
            System.out.println("       host.WebSphere <registry.properties> login <user> <password>");
            System.exit(2);
        }
        UserRegistry registry = start(args[0]);
        if (args[1].equals("login") && args.length == 4) {
            System.exit(Login.loginAndPrint("xlWebSphere", null, args[2], args[3]));
        }
        String[] arguments = new String[args.length - 2];
        System.arraycopy(args, 2, arguments, 0, arguments.length);
        try {
            System.out.println(show(call(registry, args[1], arguments)));
        } catch (InvocationTargetException e) {
            System.out.println(args[1] + " failed: " + e.getCause());
            System.exit(1);
        }
    }

    /** Creates, initialises and binds the registry named in the properties file. */
    public static UserRegistry start(String propertiesFile) throws Exception {
        Properties props = new Properties();
        InputStream in = new FileInputStream(propertiesFile);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        UserRegistry registry = (UserRegistry) Class.forName(props.getProperty("registryClass")).newInstance();
        registry.initialize(props);
        new InitialContext().rebind("UserRegistry", registry);
        return registry;
    }

    /** Calls the registry method of that name and number of arguments; int parameters are parsed. */
    static Object call(UserRegistry registry, String name, String[] arguments) throws Exception {
        for (Method method : UserRegistry.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == arguments.length
                    && (types.length == 0 || types[0] == String.class)) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == int.class ? (Object) Integer.valueOf(arguments[i]) : arguments[i];
                }
                return method.invoke(registry, values);
            }
        }
        throw new IllegalArgumentException("No registry method " + name + " with " + arguments.length + " arguments");
    }

    private static String show(Object result) {
        if (result instanceof Result) {
            return ((Result) result).getList() + (((Result) result).hasMore() ? " (more)" : "");
        }
        return String.valueOf(result);
    }
}
