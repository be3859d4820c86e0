/*
 * Host stand-in for the JBoss application server: it does the server's part for the two JBoss
 * login modules, logging a user in through the JAAS entry given (stubs/config/jaas.config:
 * xlJBoss or xlJBossSimple) and printing the subject's principals or the failure.
 *
 * Usage: host.JBoss <entry> <user> <password>
 */
package host;

public final class JBoss {

    public static void main(String[] args) {
        if (args.length != 3) {
            System.out.println("Usage: host.JBoss <entry> <user> <password>");
            System.exit(2);
        }
        System.exit(Login.loginAndPrint(args[0], null, args[1], args[2]));
    }
}
