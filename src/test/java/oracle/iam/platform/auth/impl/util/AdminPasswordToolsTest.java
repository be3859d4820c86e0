/*
 * Starts AdminPasswordResetUtil and AssertAdminPasswordUtil as separate java processes on the test
 * class path, then checks their printed output and their effect on a file-based H2 database. Class
 * setup builds the key store, a temporary root holding a run folder and an oim database from
 * /db/schema.sql, and locks user key 1 with 7 failed attempts, so the reset can be seen to clear
 * both. The reset and the two password checks share one method because the assert tool reads the
 * value the reset wrote.
 */
package oracle.iam.platform.auth.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selmedor.xl.crypto.tcCryptoUtil;

import support.Fixture;

/**
 * The two tools run as the README runs them: their own JVM, in a folder whose parent takes the logs.
 */
public class AdminPasswordToolsTest {

    /**
     * Working directory of each child process. Its parent, the temporary root, is where the log
     * files are expected.
     */
    private static File workDir;
    private static String dbUrl;

    @BeforeClass
    public static void database() throws Exception {
        Fixture.keyStore();
        File root = Files.createTempDirectory("tools").toFile();
        workDir = new File(root, "run");
        workDir.mkdir();
        // A file URL rather than an in-memory one, so the child JVMs open the same database the
        // test filled.
        dbUrl = "jdbc:h2:" + new File(root, "oim").getAbsolutePath();
        Connection con = DriverManager.getConnection(dbUrl, "sa", "oim");
        RunScript.execute(con, new InputStreamReader(AdminPasswordToolsTest.class.getResourceAsStream("/db/schema.sql"), StandardCharsets.UTF_8));
        con.createStatement().execute("update usr set usr_locked='1', usr_login_attempts_ctr=7 where usr_key=1");
        con.close();
    }

    @Test
    public void resetThenCheckTheAdminPassword() throws Exception {
        assertTrue(run(AdminPasswordResetUtil.class, "NewPass1").contains("xelsysadm password has been reset"));
        Connection con = DriverManager.getConnection(dbUrl, "sa", "oim");
        ResultSet row = con.createStatement().executeQuery("select usr_password, usr_locked, usr_login_attempts_ctr from usr where usr_key=1");
        row.next();
        // The stored password must equal tcCryptoUtil.encrypt of the new password with the
        // DBSecretKey argument. The lock flag and counter set at class setup must be back to 0.
        assertEquals(tcCryptoUtil.encrypt("NewPass1", "DBSecretKey"), row.getString(1));
        assertEquals("0", row.getString(2));
        assertEquals(0, row.getInt(3));
        con.close();
        // The reset tool writes ResetAdminPassword.err.out.log under logs in the parent of its
        // working directory.
        assertTrue(new File(workDir.getParentFile(), "logs/ResetAdminPassword.err.out.log").isFile());

        assertTrue(run(AssertAdminPasswordUtil.class, "NewPass1").contains("password is correct"));
        assertTrue(run(AssertAdminPasswordUtil.class, "Other1").contains("password is incorrect"));
    }

    @Test
    public void aBadArgumentPrintsTheUsage() throws Exception {
        // The extra -color red pair is an unknown option, so the tool prints the error and then
        // its usage text.
        String output = run(AdminPasswordResetUtil.class, "x", "-color", "red");
        assertTrue(output.contains("parameter not understood"));
        assertTrue(output.contains("Usage:"));
    }

    /**
     * Builds the command from this JVM's java binary, class path and xl.keystore property, then
     * the fixed database options and the password, then copies any extra arguments after them.
     * With two extras the array grows from 13 to 15 entries.
     */
    private static String run(Class<?> tool, String password, String... more) throws Exception {
        String[] command = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dxl.keystore=" + System.getProperty("xl.keystore"), tool.getName(), "-dbURL", dbUrl, "-dbUser", "sa",
                "-dbPassword", "oim", "-userPassword", password};
        String[] full = new String[command.length + more.length];
        System.arraycopy(command, 0, full, 0, command.length);
        System.arraycopy(more, 0, full, command.length, more.length);
        // Merges stderr into stdout so one stream carries all output and the child cannot block on
        // an unread error pipe.
        Process process = new ProcessBuilder(full).directory(workDir).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream. A blocking read into a non-empty
        // buffer does not return 0.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        // Waits for exit only after the output is drained. The exit code is not checked; each
        // result is judged by its text.
        process.waitFor();
        return out.toString("UTF-8");
    }
}
