package mellatix.tango.example;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import netscape.javascript.BrowserWindow;

import mellatix.tango.QueueHandler;
import mellatix.tango.structures.LocalBase;
import mellatix.tango.support.TestControlApplet;

/**
 * The example as a new user tries it: a server, two example hosts (alice starts a session, bob
 * joins it), each starting an example application (alice's with 001's TAgent, bob's with 003's);
 * a line alice's application sends is printed by bob's; a stopped server reaches both hosts.
 */
public class ExampleTest {

    /** starts the central server behind its licence check, as 001's tests do; prints its port */
    public static void main(String[] args) throws Exception {
        System.out.println(TestControlApplet.startServer("server.log"));
    }

    static String where(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    final List<Process> started = new ArrayList<>();

    Process java(String out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, "--limit-modules", "java.se",
                "-Djava.library.path=" + System.getProperty("java.library.path")));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(out));
        pb.environment().put("TANGO_LOCAL_PORT", "0");
        Process p = pb.start();
        started.add(p);
        return p;
    }

    /** the last group of regex once it shows in the file (waits up to 30 s) */
    static String waitFor(String file, String regex) throws Exception {
        Pattern p = Pattern.compile(regex, Pattern.MULTILINE);
        for (int i = 0; i < 300; i++) {
            File f = new File(file);
            Matcher m = p.matcher(f.exists() ? new String(Files.readAllBytes(f.toPath())) : "");
            if (m.find())
                return m.group(m.groupCount());
            Thread.sleep(100);
        }
        throw new AssertionError(file + " never showed " + regex);
    }

    @Test(timeout = 150000)
    public void twoUsersShareASession() throws Exception {
        String cp001 = where(ExampleHost.class) + ":" + where(LocalBase.class) + ":" + where(BrowserWindow.class);
        String cp003 = where(QueueHandler.class) + ":" + cp001;
        for (String f : new String[] {"in1.txt", "in2.txt", "app1.txt", "app2.txt"})
            new FileWriter(f).close();
        try {
            Process server = java("server.txt", "-cp", where(ExampleTest.class) + ":"
                    + where(TestControlApplet.class) + ":" + cp001, ExampleTest.class.getName());
            String port = waitFor("server.txt", "^(\\d+)$");
            // the plug-in appends aid, sid, type and port; tail ends with the host
            String app = " | " + JAVA + " --limit-modules java.se -cp ";
            String main = " " + ExampleApplication.class.getName();
            Process alice = java("host1.txt", "-cp", cp001, ExampleHost.class.getName(), "127.0.0.1",
                    port, "alice", "pw", "new",
                    "tail -f --pid=$PPID in1.txt" + app + cp001 + main + " alice >app1.txt 2>&1");
            String sid = waitFor("host1.txt", "session (\\d+): starting application");
            Process bob = java("host2.txt", "-cp", cp001, ExampleHost.class.getName(), "127.0.0.1",
                    port, "bob", "pw", "join", sid,
                    "tail -f --pid=$PPID in2.txt" + app + cp003 + main + " bob >app2.txt 2>&1");
            waitFor("app2.txt", "^bob: (user bob)$");
            waitFor("host1.txt", "what=23,sid=" + sid + ",at=\\d+,uid=\\d+,(info=bob)");
            try (FileWriter w = new FileWriter("in1.txt", true)) {
                w.write("hello from alice\n");
            }
            waitFor("app2.txt", "^bob: (received hello from alice)$");

            server.destroy();
            waitFor("host1.txt", "ExampleHost: (error 43)");
            waitFor("host2.txt", "ExampleHost: (error 43)");
            alice.getOutputStream().close();
            bob.getOutputStream().close();
            assertTrue(alice.waitFor(20, TimeUnit.SECONDS));
            assertTrue(bob.waitFor(20, TimeUnit.SECONDS));
        } finally {
            for (Process p : started)
                p.destroyForcibly();
        }
    }
}
