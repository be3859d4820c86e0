package support;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.h2.tools.RunScript;

import com.selmedor.xl.crypto.tcCryptoUtil;

/**
 * What the tests share: a key store made with keytool in a temporary folder, the in-memory
 * database behind jdbc/operationsDB (see jndi.properties) filled from the shipped schema, and
 * signed passwords.
 */
public final class Fixture {

    public static final String DB_URL = "jdbc:h2:mem:oim;DB_CLOSE_DELAY=-1";
    private static File keyStore;

    private Fixture() {
    }

    /** Makes the key store (once a JVM) and points the key store settings at it. */
    public static synchronized File keyStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("keys").toFile();
            keyStore = new File(dir, ".xlkeystore");
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            run(keytool, "-genseckey", "-alias", "DBSecretKey", "-keyalg", "AES", "-keysize", "128");
            run(keytool, "-genkeypair", "-alias", "xell", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=xell", "-validity", "365");
            System.setProperty("xl.keystore", keyStore.getPath());
        }
        return keyStore;
    }

    private static void run(String... command) throws Exception {
        String[] full = new String[command.length + 8];
        System.arraycopy(command, 0, full, 0, command.length);
        System.arraycopy(new String[] {"-storetype", "JCEKS", "-keystore", keyStore.getPath(), "-storepass", "xellerate",
                "-keypass", "xellerate"}, 0, full, command.length, 8);
        Process process = new ProcessBuilder(full).redirectErrorStream(true).start();
        byte[] output = new byte[8192];
        int n = process.getInputStream().read(output);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + new String(output, 0, Math.max(n, 0)));
        }
    }

    /** Empties the database and fills it from the shipped schema; makes the key store too. */
    public static void database() throws Exception {
        keyStore();
        Connection con = connection();
        try {
            con.createStatement().execute("drop all objects");
            RunScript.execute(con, new InputStreamReader(Fixture.class.getResourceAsStream("/db/schema.sql"), StandardCharsets.UTF_8));
        } finally {
            con.close();
        }
    }

    public static Connection connection() throws Exception {
        return DriverManager.getConnection(DB_URL, "sa", "");
    }

    /** Runs an update, or for a query gives the first column of its first row (or null). */
    private static Object run(boolean query, String sql, Object... params) throws Exception {
        Connection con = connection();
        try {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            if (!query) {
                return ps.executeUpdate();
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        } finally {
            con.close();
        }
    }

    public static int update(String sql, Object... params) throws Exception {
        return (Integer) run(false, sql, params);
    }

    public static Object value(String sql, Object... params) throws Exception {
        return run(true, sql, params);
    }

    /** Adds an active user whose password is stored encrypted (salted when salt is not null). */
    public static void user(int key, String login, String password, String salt) throws Exception {
        String stored = tcCryptoUtil.encrypt(password.toCharArray(), "DBSecretKey", "UTF-8", new tcCryptoUtil.Salt(salt));
        update("insert into usr (usr_key, usr_login, usr_password, act_key) values (?, ?, ?, '1')", key, login, stored);
    }

    /** Gives the user an answered challenge question. */
    public static void challenge(int userKey) throws Exception {
        update("insert into pcq (pcq_key, usr_key) values (?, ?)", 100 + userKey, userKey);
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("JCEKS");
        FileInputStream in = new FileInputStream(keyStore());
        store.load(in, "xellerate".toCharArray());
        in.close();
        return store;
    }

    /** The certificate of the signing key, whose subject is CN=xell. */
    public static X509Certificate certificate() throws Exception {
        return (X509Certificate) loadKeyStore().getCertificate("xell");
    }

    /** A signed password: signed with the key store's signing key, or with another key (forged). */
    public static char[] signedPassword(String message, boolean forged) throws Exception {
        PrivateKey key;
        if (forged) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair().getPrivate();
        } else {
            key = (PrivateKey) loadKeyStore().getKey("xell", "xellerate".toCharArray());
        }
        byte[] msg = message.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(msg);
        byte[] signature = signer.sign();
        ByteBuffer signed = ByteBuffer.allocate(4 + msg.length + signature.length);
        signed.putInt(msg.length).put(msg).put(signature);
        return ("xlSigned::" + Base64.getEncoder().encodeToString(signed.array())).toCharArray();
    }
}
