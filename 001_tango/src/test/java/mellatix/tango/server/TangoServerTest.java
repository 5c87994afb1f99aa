/*
 * Drives the central server over loopback through Client objects, checking logins, sessions, event
 * routing, master changes, ping time-outs and the log file by the messages each client receives.
 * Before each test a server is started with TestControlApplet.startServer, logging to a fresh
 * temporary file. serve builds a second, in-process server when a test needs passwords or a short
 * ping interval. Clients wait up to 10 seconds for each expected message and skip the others, so
 * the order of unrelated messages does not matter, and session performs the join handshake most
 * tests start from.
 */
package mellatix.tango.server;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import mellatix.tango.messages.*;
import mellatix.tango.structures.UserRegistry;
import mellatix.tango.structures.Users;
import mellatix.tango.support.TestControlApplet;
import mellatix.tango.threads.ComThread;
import mellatix.tango.threads.DbThread;
import mellatix.tango.threads.ThreadIn;
import mellatix.tango.threads.ThreadOut;
import mellatix.tango.threads.Timeout;

/** the central server's jobs, driven over loopback as its clients drive it */
public class TangoServerTest {
    /**
     * The application type every session here uses.
     */
    static final int AT = 5;
    File log;
    int port;

    @Before
    public void startServer() throws Exception {
        log = File.createTempFile("server", ".log");
        log.deleteOnExit();
        port = TestControlApplet.startServer(log.getPath());
    }

    /** the threads TangoServer.run builds, with the given password mode and ping interval; returns the port */
    static int serve(boolean passwords, int interval) throws Exception {
        // Binds any free port; each accepted socket gets its own ThreadIn sharing the one
        // ComThread, DbThread, Timeout and UserRegistry. The accept thread is a daemon so it does
        // not keep the JVM alive, and any exception ends it quietly.
        ServerSocket ss = new ServerSocket(0);
        ComThread com = new ComThread();
        DbThread db = new DbThread(passwords);
        Timeout timeout = new Timeout(interval, com);
        UserRegistry registry = new UserRegistry();
        com.start();
        db.start();
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    new ThreadIn(com, db, new ThreadOut(s), s, timeout, registry);
                }
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    /** master opens a session, the others join it with the master's consent; returns their aids, then the sid */
    static int[] session(Client master, Client... others) throws Exception {
        // For session(ann, bob) the result is {ann's aid, bob's aid, sid}. A JOIN with sid 0 opens
        // a session, and the master waits for the 25 update that follows its own STARTED. Each
        // joiner then sends JOIN, the master answers the JASK with 28 to accept, and the joiner
        // starts its EMPTY application and sends STARTED, which reaches the master as a 23 update.
        int[] ids = new int[others.length + 2];
        master.send(new JoinMessage(AT, 0));
        CommandMessage c = master.next(CommandMessage.class, m -> true);
        assertEquals(AT + " EMPTY", c.getAT() + " " + c.getCommand());
        int sid = ids[others.length + 1] = c.getSID();
        master.send(new StartedMessage(ids[0] = c.getAID(), sid));
        assertNotNull(master.supd(25, sid, master.uid));
        for (int i = 0; i < others.length; i++) {
            Client o = others[i];
            o.send(new JoinMessage(AT, sid));
            assertNotNull(master.next(JaskMessage.class, m -> m.getAT() == AT && m.getSID() == sid && m.getUID() == o.uid));
            master.send(new JansMessage(AT, sid, o.uid, 28));
            c = o.next(CommandMessage.class, m -> true);
            assertEquals(AT + " EMPTY " + sid, c.getAT() + " " + c.getCommand() + " " + c.getSID());
            o.send(new StartedMessage(ids[i + 1] = c.getAID(), sid));
            assertNotNull(master.supd(23, sid, o.uid));
        }
        return ids;
    }

    /**
     * Returns the next event as its aid and data text, for example "-7 all".
     */
    static String event(Client c) throws Exception {
        EventMessage e = c.next(EventMessage.class, m -> true);
        return e.getAID() + " " + new String(e.getData());
    }

    @Test
    public void refusesToStartWithoutAValidLicence() throws Exception {
        // Runs the server in a child JVM in an empty temporary directory, first with no license
        // file and then with an empty one; both times it must stop by itself within 20 seconds
        // with exit status 3 and the matching message.
        File dir = Files.createTempDirectory("tango").toFile();
        dir.deleteOnExit();
        new File(dir, "license").deleteOnExit();
        for (int i = 0; i < 2; i++) {
            if (i == 1)
                new File(dir, "license").createNewFile(); // holds no key
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--limit-modules", "java.se",
                "-cp", System.getProperty("java.class.path"), TangoServer.class.getName(), "0", "server.log")
                .directory(dir).redirectErrorStream(true).start();
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(out, 3, p.exitValue());
            assertTrue(out, out.contains(i == 0 ? "license file not present!: terminating"
                                                 : "license is invalid or evaluation period expired: terminating"));
        }
    }

    @Test
    public void loginAndLogout() throws Exception {
        // An empty password logs in here; a second login as ann is refused with UID 0 and
        // USER_PRESENT.
        Client ann = Client.login(port, "ann", "");
        assertTrue(ann.uid > 0);
        LogaccMessage refused = new Client(port).login("ann", "");
        assertEquals("0 USER_PRESENT", refused.getUID() + " " + refused.getPriv());
        Client bob = Client.login(port, "bob", "");
        // A 26 update announces a login; its Info is split on # keeping empty fields, with the
        // name first, the IP third and six fields in all.
        String[] info = ann.supd(26, 0, bob.uid).getInfo().split("#", -1);
        assertEquals("bob 127.0.0.1", info[0] + " " + info[2]);
        assertEquals(6, info.length);
        assertNotNull(bob.supd(26, 0, ann.uid));
        bob.send(new LogoutMessage(bob.uid));
        // A logout reaches the others as a 27 update whose Info is the name.
        assertEquals("bob", ann.supd(27, 0, bob.uid).getInfo());

        File pw = File.createTempFile("passwd", ".txt");
        pw.deleteOnExit();
        new PasswdManager(pw.getPath()).addEntry("carl", "secret", "ADMIN", "Carl C", "carl@example.org");
        // Users takes its password file from this static field, so it is set before the
        // password-mode server starts.
        Users.passwordFile = pw.getPath();
        Client carl = new Client(serve(true, 5 * 60000));
        LogaccMessage ok = carl.login("carl", "wrong");
        assertEquals("0 INVALID_PASSWORD", ok.getUID() + " " + ok.getPriv());
        ok = carl.login("carl", "secret");
        assertTrue(ok.getUID() > 0);
        assertEquals("ADMIN", ok.getPriv());
        info = carl.supd(26, 0, ok.getUID()).getInfo().split("#", -1);
        // Fields four to six carry the status, full name and e-mail from the password file.
        assertEquals("carl 127.0.0.1 ADMIN Carl C carl@example.org", String.join(" ", info[0], info[2], info[3], info[4], info[5]));
    }

    @Test
    public void sessions() throws Exception {
        Client ann = Client.login(port, "ann", ""), bob = Client.login(port, "bob", ""), cid = Client.login(port, "cid", "");
        int[] ids = session(ann, bob);
        int sid = ids[2];
        // STARTED of the master and of the joiner reach every user
        assertEquals(AT, cid.supd(23, sid, ann.uid).getAT());
        assertEquals("ann", cid.supd(25, sid, ann.uid).getInfo());
        assertEquals("bob", cid.supd(23, sid, bob.uid).getInfo());
        // no one else's answer lets cid in: not one from bob, who is not the master, nor one to no invitation
        bob.send(new JansMessage(AT, sid, cid.uid, 28));
        cid.send(new RansMessage(AT, sid, 28, cid.uid, ann.uid));
        // These broadcast events act as markers: once ann has both, the server has handled the
        // answers sent before them on the same connections.
        bob.send(new EventMessage(-7, "1".getBytes()));
        cid.send(new EventMessage(-7, "1".getBytes()));
        assertNotNull(ann.next(EventMessage.class, m -> true));
        assertNotNull(ann.next(EventMessage.class, m -> true));
        // the master says no: the answer goes to the asker
        cid.send(new JoinMessage(AT, sid));
        assertNotNull(ann.next(JaskMessage.class, m -> m.getUID() == cid.uid));
        // 29 refuses; 28, used elsewhere, accepts.
        ann.send(new JansMessage(AT, sid, cid.uid, 29));
        assertEquals(29, cid.next(JansMessage.class, m -> true).getAnswer());
        // the master invites
        ann.send(new RjoinMessage(AT, sid, cid.uid));
        RaskMessage r = cid.next(RaskMessage.class, m -> true);
        assertEquals(AT + " " + sid + " " + ann.uid, r.getAT() + " " + r.getSID() + " " + r.getUID());
        // cid accepts the invitation with 28 and gets the command to start its application in this
        // session.
        cid.send(new RansMessage(AT, sid, 28, cid.uid, ann.uid));
        CommandMessage c = cid.next(CommandMessage.class, m -> true);
        assertEquals(AT + " EMPTY " + sid, c.getAT() + " " + c.getCommand() + " " + c.getSID());
        // only its owner starts an application: the next one the session gets is cid's, not bob's
        bob.send(new StartedMessage(c.getAID(), sid));
        bob.send(new EventMessage(-7, "2".getBytes()));
        assertNotNull(cid.next(EventMessage.class, m -> new String(m.getData()).equals("2")));
        cid.send(new StartedMessage(c.getAID(), sid));
        // The first 23 update ann gets for the session from here on must name cid.
        assertEquals(cid.uid, ann.next(SupdMessage.class, m -> m.getWhat() == 23 && m.getSID() == sid).getUID());
        // the master finishes: the session ends for all
        ann.send(new FinishMessage(ids[0]));
        // Finishing the master's application ends the session, reported to the others as a 24
        // update with UID 0.
        assertNotNull(bob.supd(24, sid, 0));
        assertNotNull(cid.supd(24, sid, 0));
    }

    @Test
    public void events() throws Exception {
        Client ann = Client.login(port, "ann", ""), bob = Client.login(port, "bob", ""),
            cid = Client.login(port, "cid", ""), dan = Client.login(port, "dan", "");
        int[] ids = session(ann, bob, cid);
        // Each receiver sees its own aid. An aid event goes to the other session members. Aid -7
        // goes to the other logged-in users, dan included though he is in no session. A group
        // event goes only to the UIDs listed.
        ann.send(new EventMessage(ids[0], "x".getBytes()));
        ann.send(new EventMessage(-7, "all".getBytes()));
        ann.send(new GroupEventMessage(ids[0], new int[] {cid.uid}, "g".getBytes()));
        ann.send(new GroupEventMessage(ids[0], new int[] {bob.uid}, "h".getBytes()));
        assertEquals(ids[1] + " x", event(bob));
        assertEquals("-7 all", event(bob));
        assertEquals(ids[1] + " h", event(bob));
        assertEquals(ids[2] + " x", event(cid));
        assertEquals("-7 all", event(cid));
        assertEquals(ids[2] + " g", event(cid));
        assertEquals("-7 all", event(dan));
        // the sender got none of its own: the first event it gets is bob's
        bob.send(new EventMessage(ids[1], "y".getBytes()));
        assertEquals(ids[0] + " y", event(ann));
        assertEquals(ids[2] + " y", event(cid));
    }

    @Test
    public void masterChange() throws Exception {
        Client ann = Client.login(port, "ann", ""), bob = Client.login(port, "bob", "");
        int sid = session(ann, bob)[2];
        // A MASTER request reaches the current master as a MASK; 29 refuses it, while 28 grants it
        // and makes bob master, shown by the 25 update to both.
        bob.send(new MasterMessage(sid));
        MaskMessage m = ann.next(MaskMessage.class, x -> true);
        assertEquals(sid + " " + bob.uid, m.getSID() + " " + m.getUID());
        ann.send(new MansMessage(29, sid, bob.uid));
        assertEquals(29, bob.next(MansMessage.class, x -> true).getAnswer());
        bob.send(new MasterMessage(sid));
        assertNotNull(ann.next(MaskMessage.class, x -> x.getUID() == bob.uid));
        ann.send(new MansMessage(28, sid, bob.uid));
        assertEquals("bob", ann.supd(25, sid, bob.uid).getInfo());
        assertNotNull(bob.supd(25, sid, bob.uid));
        // bob is master now: ann's request goes to him
        ann.send(new MasterMessage(sid));
        assertEquals(ann.uid, bob.next(MaskMessage.class, x -> true).getUID());
    }

    @Test
    public void unansweredPingsLogTheUserOut() throws Exception {
        // Pings every 500 ms, without passwords.
        int p = serve(false, 500);
        Client ann = Client.login(p, "ann", ""), bob = new Client(p);
        // bob stops answering pings before logging in, so the server logs him out, which ann sees
        // as a 27 update.
        bob.pong = false;
        bob.uid = bob.login("bob", "").getUID();
        assertNotNull(ann.supd(27, 0, bob.uid));
        // ann, who answers, keeps getting pings after that, and a new login as ann is still
        // refused, so she stayed logged in.
        assertNotNull(ann.next(PingMessage.class, x -> true));
        assertNotNull(ann.next(PingMessage.class, x -> true));
        assertEquals("USER_PRESENT", new Client(p).login("ann", "").getPriv());
    }

    @Test
    public void logFile() throws Exception {
        Client ann = Client.login(port, "ann", ""), bob = Client.login(port, "bob", "");
        int[] ids = session(ann, bob);
        ann.send(new FinishMessage(ids[0]));
        assertNotNull(bob.supd(24, ids[2], 0));
        bob.send(new LogoutMessage(bob.uid));
        // These are patterns, not plain text: the .* in the login line skips the fields between
        // UID and IP.
        String[] lines = {"USER_LOGIN: NAME=ann UID=" + ann.uid + " .* IP=127.0.0.1 STATUS=OK",
            "SESSION_START: NAME=ann UID=" + ann.uid + " AT=" + AT + " SID=" + ids[2] + " STATUS=OK",
            "SESSION_JOIN: NAME=bob UID=" + bob.uid + " MASTER=ann MUID=" + ann.uid + " AT=" + AT + " SID=" + ids[2]
                + " AID=" + ids[1] + " STATUS=OK",
            "SESSION_TERM: NAME=ann UID=" + ann.uid + " AT=" + AT + " SID=" + ids[2] + " STATUS=OK",
            "USER_LOGOUT: NAME=bob UID=" + bob.uid + " STATUS=OK"};
        String text = "";
        // Rereads the log every 100 ms, up to 100 times, until the logout line, the last one
        // expected, appears; the text read last is what the patterns are checked against.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            if ((text = Files.readString(log.toPath())).contains(lines[4]))
                break;
        for (String l : lines)
            assertTrue(l + " in\n" + text, Pattern.compile(l).matcher(text).find());
    }
}
