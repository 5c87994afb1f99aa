/*
 * Runs the command-line tools tp, DTest, Divide, LTest and PAdder through their main methods, with
 * standard input replaced by given text and both output streams captured. It then checks what they
 * printed and the files they left behind. Files are named by relative paths, so each test deletes
 * or rewrites its files first and a previous run cannot change the result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import mellatix.tango.server.PasswdManager;

/** The tools of 001, run as their users run them, in the working directory (target). */
public class ToolsTest {

    interface Main {
        void run() throws Exception;
    }

    /** runs a tool's main with the given input and returns what it printed (out and err) */
    static String run(String input, Main main) throws Exception {
        // The real streams are saved so the finally block can put them back even when the tool
        // throws; without that, every later test would read the used-up input and print into this
        // buffer.
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // One stream serves as both out and err, so the returned text holds both in the order they
        // were written.
        PrintStream p = new PrintStream(b, true);
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(p);
        System.setErr(p);
        try {
            main.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return b.toString();
    }

    @Test
    public void tpAddsAnEntryAndRefusesAnEmptyName() throws Exception {
        File f = new File("tp-passwords.txt");
        // Starting without the file makes it hold exactly the one entry added below, which the
        // line count at the end relies on.
        f.delete();
        String[] args = {f.getPath()};
        assertTrue(run("alice\nsecret\nstudent\n", () -> tp.main(args)).endsWith("Entry accepted\n"));
        PasswdManager pm = new PasswdManager(f.getPath());
        assertTrue(pm.passwordOK("alice", "secret"));
        assertFalse(pm.passwordOK("alice", "wrong"));
        assertEquals("student", pm.getStatus("alice"));
        // Counts this JVM's open file descriptors through /proc, so the check works only on Linux;
        // fifty look-ups must leave fewer than ten more open.
        int open = new File("/proc/self/fd").list().length; // each look-up closes the file again
        for (int i = 0; i < 50; i++)
            pm.getStatusEntries().get(pm.getStatus("alice"));
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        // An empty first line is refused, and the file still has its single line.
        assertTrue(run("\nx\ny\n", () -> tp.main(args)).endsWith("User name not specified\n"));
        assertEquals(1, Files.readAllLines(f.toPath()).size());
    }

    @Test
    public void dTestListsUsersRemovesWacekAndChecksPasswords() throws Exception {
        File f = new File("users.txt");
        f.delete();
        PasswdManager pm = new PasswdManager("./users.txt");
        pm.addEntry("luk", "luk", "student", "Luk Test", "luk@mail.example");
        pm.addEntry("henryk", "other", "prof", "Henryk Test", "henryk@mail.example");
        pm.addEntry("wacek", "wacek", "student", "Wacek Test", "wacek@mail.example");
        // The line DTest is expected to print for wacek, with the password as the manager stores
        // it rather than as given.
        String wacek = "wacek " + pm.getPassword("wacek") + " student Wacek Test wacek@mail.example";

        String out = run("", () -> DTest.main(new String[0]));
        assertTrue(out, out.contains(wacek));
        assertTrue(out, out.endsWith("true\nfalse\nfalse\n"));
        List<String> lines = Files.readAllLines(f.toPath());
        assertEquals(2, lines.size());
        assertFalse(lines.toString().contains("wacek"));
    }

    @Test
    public void divideSplitsIntoPiecesOfAtMost4kB() throws Exception {
        StringBuilder text = new StringBuilder();
        // Each line is 60 to 64 bytes (60 for user0 to user9, 62 up to user99, 64 after), so 300
        // lines make 18980 bytes and need at least five pieces of 4096 bytes.
        for (int i = 0; i < 300; i++)
            text.append("user" + i + ":0.1.2.3.4.5.6.7.8.9:student:Some Name:u" + i + "@mail.example\n");
        try (FileWriter w = new FileWriter("divide.txt")) {
            w.write(text.toString());
        }
        run("", () -> Divide.main(new String[] {"divide.txt"}));

        StringBuilder joined = new StringBuilder();
        int n = 1;
        // Pieces are numbered from 1 and the loop stops at the first missing one, so n ends one
        // past the last piece.
        for (File piece; (piece = new File("divide" + n + ".txt")).exists(); n++) {
            assertTrue(piece.length() <= 4096);
            List<String> lines = Files.readAllLines(piece.toPath());
            // Each piece opens with a header of its base name and a colon; the lines after it,
            // joined over all pieces, must rebuild the input exactly.
            assertEquals("divide" + n + ":", lines.get(0));
            for (String l : lines.subList(1, lines.size()))
                joined.append(l).append('\n');
        }
        assertTrue(n > 5);
        assertEquals(text.toString(), joined.toString());
    }

    @Test
    public void lTestPrintsGeneratedStringsAndTheLicenceState() throws Exception {
        new File("licence").delete();
        String out = run("", () -> LTest.main(new String[0]));
        assertTrue(out.contains("universal c: "));
        assertTrue(out, out.contains("FileNotFoundException: licence"));

        // With an empty licence file LTest no longer reports the missing file but prints type 4.
        new FileWriter("licence").close(); // a licence file without a key
        out = run("", () -> LTest.main(new String[0]));
        assertTrue(out.startsWith("unlimited: "));
        assertTrue(out, out.contains("type: 4\n"));
    }

    @Test
    public void pAdderDoesNothing() throws Exception {
        assertEquals("", run("", () -> PAdder.main(new String[0])));
    }
}
