/*
 * Starts an in-memory LDAP directory with the base dc=oim and a bind account, and creates the
 * people container. It publishes the listening port in OIMProfile.port. user() then adds entries
 * under ou=people.
 */
package support;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Entry;

/** An in-process LDAP directory with the users under ou=people,dc=oim, for the OIMProfile profile. */
public final class Ldap {

    private Ldap() {
    }

    public static InMemoryDirectoryServer start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=oim");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // A null schema turns off schema checking, so entries may carry any attributes.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The base entry and ou=people must exist before any user is added under them.
        server.add(new Entry("dn: dc=oim", "objectClass: domain", "dc: oim"));
        server.add(new Entry("dn: ou=people,dc=oim", "objectClass: organizationalUnit", "ou: people"));
        server.startListening();
        // The port is only known after startListening(), so it is published afterwards.
        System.setProperty("OIMProfile.port", String.valueOf(server.getListenPort()));
        return server;
    }

    /** Adds a user entry with the given attributes ("name: value" lines). */
    public static void user(InMemoryDirectoryServer server, String uid, String... attributes) throws Exception {
        // Three fixed lines come first and then the given attributes, so user(server, "jdoe", "cn:
        // J") adds dn uid=jdoe,ou=people,dc=oim with uid jdoe and cn J.
        String[] lines = new String[attributes.length + 3];
        lines[0] = "dn: uid=" + uid + ",ou=people,dc=oim";
        lines[1] = "objectClass: inetOrgPerson";
        lines[2] = "uid: " + uid;
        System.arraycopy(attributes, 0, lines, 3, attributes.length);
        server.add(new Entry(lines));
    }
}
