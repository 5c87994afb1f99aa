package mellatix.tango;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/** 003's LTest, run as its users run it, in the working directory (target). */
public class LTestTest {

    @Test
    public void printsGeneratedStringsAndTheLicenseState() throws Exception {
        new FileWriter("license").close(); // a license file without a key
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            LTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = b.toString();
        assertTrue(s.startsWith("unlimited: "));
        assertTrue(s.contains("universal c: "));
        assertTrue(s, s.contains("type: 4\nallowed users: -1\nvalid: false\n"));
    }
}
