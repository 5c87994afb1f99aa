/*
 * Runs two command-line tools in this JVM and checks what they print and the files they leave in
 * the working directory. run captures the console output of a tool's main. The DTest case checks
 * the seeded users file through PasswdManager, and the LTest case writes the license file that
 * LTest reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import mellatix.tango.server.PasswdManager;

/** The tools of 002, run as their users run them, in the working directory (target). */
public class ToolsTest {

    /**
     * Sends both System.out and System.err into one buffer, so the two streams are compared as a
     * single string in the order they were written. The finally block restores the real streams
     * even if main throws.
     */
    static String run(Runnable main) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(b, true);
        System.setOut(p);
        System.setErr(p);
        try {
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return b.toString();
    }

    @Test
    public void dTestSeedsEighteenAccounts() throws Exception {
        // Deleting users.txt first means DTest writes a fresh file, so the line count of 18 cannot
        // include lines left by earlier runs.
        new File("users.txt").delete();
        assertEquals("false\nfalse\nfalse\n", run(() -> DTest.main(new String[0])));
        List<String> lines = Files.readAllLines(new File("users.txt").toPath());
        assertEquals(18, lines.size());
        PasswdManager pm = new PasswdManager("./users.txt");
        assertTrue(pm.passwordOK("user07", "user07"));
        assertEquals("prof", pm.getStatus("professor"));
    }

    @Test
    public void lTestPrintsAGeneratedStringAndTheLicenseState() throws Exception {
        // LTest reads "license" from the working directory, so its printed state depends on this
        // file.
        try (FileWriter w = new FileWriter("license")) {
            w.write("no key\n"); // a license file without a key
        }
        String out = run(() -> mellatix.tango.LTest.main(new String[0]));
        assertTrue(out.contains("\ngeneral7: "));
        assertTrue(out, out.contains("type: 4\nvalid: false\n"));
    }
}
