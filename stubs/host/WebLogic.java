/*
 * Host stand-in for the WebLogic server: it does the server's part for this project's WebLogic
 * plug-ins. It logs a user in through the realm's login modules (the JAAS entry xlWebLogic of
 * stubs/config/jaas.config) and prints the subject's principals, or the failure.
 *
 * Usage: host.WebLogic <user> <password>
 */
package host;

public final class WebLogic {

    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: host.WebLogic <user> <password>");
            System.exit(2);
        }
        System.exit(Login.loginAndPrint("xlWebLogic", null, args[0], args[1]));
    }
}
