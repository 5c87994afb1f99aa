/*
 * Drives one plug-in as a browser host would, against a real central server. Alice logs in once,
 * and each test opens sessions with JoinMessage(AT, 0). The tests cover starting applications and
 * applets, registering an applet and a TLAgentApplication, moving data to and from bob's raw
 * connection, answering agent requests, focus, finish and destroy. The methods share static state
 * and rely on name order: p4 fills aid, sid, app and agent; p5 opens bob; p7 destroys the
 * LocalBase.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import netscape.javascript.BrowserWindow;
import netscape.javascript.JSObject;

import mellatix.tango.TAgent;
import mellatix.tango.TLAgentApplication;
import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.*;
import mellatix.tango.support.TestControlApplet;

/**
 * The plug-in's jobs as a host drives it: one plug-in a JVM, so the methods run in
 * name order and share alice's plug-in, her application (from p4) and bob, a raw Net client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginTest {
    /**
     * Application type used in every join, start and window name below.
     */
    static final int AT = 5;
    static TestControlApplet cab;
    static LogaccMessage logacc;
    static int port, aid, sid;
    static TLAgentApplication app;
    static TAgent agent;
    /**
     * p7 waits here for answer type 122 after setFocus.
     */
    static final LinkedBlockingQueue<Byte> controls = new LinkedBlockingQueue<>(); // answer types the app got
    static final LinkedBlockingQueue<String> data = new LinkedBlockingQueue<>();
    static Net bob;

    /** the applet the stand-in browser runs */
    public static class TestApplet extends Applet {
        public volatile boolean started;
        public void start() { started = true; }
    }

    /** an applet of a session, registered as an agent's applet registers */
    public static class SessionApplet extends TestApplet implements AppletBaseInterf {
        /**
         * Messages the plug-in delivers to this applet through receive.
         */
        final LinkedBlockingQueue<AppEventMessage> got = new LinkedBlockingQueue<>();
        public Object getJSWindow() { return JSObject.getWindow(this); }
        public void receive(AppEventMessage m) { got.add(m); }
    }

    /**
     * If no LogaccMessage (type 12) comes within 10 s, logacc stays null and p1 fails.
     */
    @BeforeClass
    public static void login() throws Exception {
        port = TestControlApplet.startServer("server.log");
        cab = TestControlApplet.startPlugin();
        cab.ca.openConnection("127.0.0.1", port);
        cab.ca.sendCABToCS(new LoginMessage("alice", ""));
        logacc = (LogaccMessage) cab.serverMessage(12);
    }

    /**
     * Joining with sid 0 opens a new session; the server answers with a CommandMessage (type 1)
     * carrying the new aid and sid.
     */
    static CommandMessage newSession() throws Exception {
        cab.ca.sendCABToCS(new JoinMessage(AT, 0));
        return (CommandMessage) cab.serverMessage(1);
    }

    /**
     * Skips SUPD messages (type 7) whose what differs; returns null once 10 s pass with no server
     * message.
     */
    static SupdMessage supd(int what) throws Exception {
        SupdMessage m;
        while ((m = (SupdMessage) cab.serverMessage(7)) != null && m.getWhat() != what)
            ;
        return m;
    }

    /** bob's next message of that type (and SUPD what), skipping others */
    static Message bobs(int type, int what) throws Exception {
        // Null receives and non-matching messages are skipped; callers pass what 0 for any type
        // other than 7, where it is ignored.
        while (true) {
            Message m = bob.receive();
            if (m != null && m.getType() == type && (type != 7 || ((SupdMessage) m).getWhat() == what))
                return m;
        }
    }

    /**
     * The started process writes the file on its own schedule, so this waits up to 10 s (100 × 100
     * ms) for it to be non-empty; trim drops echo's newline.
     */
    static String written(String file) throws Exception {
        File f = new File(file);
        for (int i = 0; i < 100 && !(f.exists() && f.length() > 0); i++)
            Thread.sleep(100);
        return new String(Files.readAllBytes(f.toPath())).trim();
    }

    @Test
    public void p1_p2_pluginConnectsAndLogsIn() {
        assertEquals("alice", logacc.getName());
        assertTrue(logacc.getUID() > 0);
    }

    @Test
    public void p3_commandStartsApplicationOrApplet() throws Exception {
        CommandMessage c = newSession();
        int a = c.getAID(), s = c.getSID();
        new File("native.txt").delete();
        new File("pure.txt").delete();
        // The expected file text shows the plug-in appends aid, sid, type and its local port: with
        // a=3, s=2 and port 4000, echo writes "3 2 5 4000".
        cab.ca.startApplication("echo >native.txt", a, s, AT);
        // With no browser property, startApplication takes its other path; finally restores the
        // property so later applet starts still find it.
        System.clearProperty("browser");
        try {
            cab.ca.startApplication("echo >pure.txt", a, s, AT);
        } finally {
            System.setProperty("browser", "stand-in");
        }
        String args = a + " " + s + " " + AT + " " + LocalBase.getLocalBase().reg.getLocalPort();
        assertEquals(args, written("native.txt"));
        assertEquals(args, written("pure.txt"));

        String applet = TestApplet.class.getName();
        cab.ca.startApplet(applet, a, s, AT, "50", "50", "0", "0");
        // Session windows are named win<aid>_<sid>_<AT>.
        BrowserWindow w = BrowserWindow.find("win" + a + "_" + s + "_" + AT);
        assertTrue(((TestApplet) w.getApplet()).started);
        BrowserWindow frame = cab.window.addFrame("work");
        // aid + 1 keeps the frame's applet apart from the window's applet of aid a.
        cab.ca.startAppletInFrame(applet, a + 1, s, AT, "work");
        assertEquals("win" + (a + 1) + "_" + s + "_" + AT, frame.getMember("name"));
        assertTrue(((TestApplet) frame.getApplet()).started);
    }

    @Test
    public void p3b_appletRegistersGetsAnswersFocusAndIsFinished() throws Exception {
        CommandMessage c = newSession();
        int a = c.getAID();
        cab.ca.startApplet(SessionApplet.class.getName(), a, c.getSID(), AT, "50", "50", "0", "0");
        BrowserWindow w = BrowserWindow.find("win" + a + "_" + c.getSID() + "_" + AT);
        SessionApplet applet = (SessionApplet) w.getApplet();
        // Registering as an agent's applet does should give an "add" event, then SUPD 23 and 25
        // for the session.
        LocalBase.getLocalBase().reg.registerApplet(applet, a, c.getSID(), AT);
        assertEquals("add " + a, TestControlApplet.poll(cab.events));
        assertEquals(c.getSID(), supd(23).getSID());
        assertEquals(c.getSID(), supd(25).getSID());
        // Answer code 2 with "alice" should arrive at the applet as a CAppAnswerEventMessage of
        // answer type 2.
        cab.answer(a, TestControlApplet.text(2, "alice"));
        assertEquals(2, ((CAppAnswerEventMessage) TestControlApplet.poll(applet.got)).getAnswerType());
        cab.ca.setFocus(a);
        assertTrue(w.isFocused());
        cab.ca.finish(a);
        assertNull(w.getApplet()); // its window closed
    }

    @Test
    public void p4_applicationRegisters() throws Exception {
        CommandMessage c = newSession();
        aid = c.getAID();
        sid = c.getSID();
        // The application connects to the plug-in's local port. Its listener records answer types,
        // then forwards every message to the agent. The agent's listener for channel 7 collects
        // the text.
        app = new TLAgentApplication(aid, sid, AT, LocalBase.getLocalBase().reg.getLocalPort());
        agent = new TAgent(app);
        app.add(m -> {
            if (m instanceof CAppAnswerEventMessage)
                controls.add(((CAppAnswerEventMessage) m).getAnswerType());
            agent.receive(m);
        });
        agent.addTDataListener(7, d -> data.add(new String(d)));
        assertEquals("add " + aid, TestControlApplet.poll(cab.events));
        // SUPD 23 and 25 both carry alice's uid.
        SupdMessage m = supd(23);   // the server got STARTED for aid
        assertEquals(sid, m.getSID());
        assertEquals(logacc.getUID(), m.getUID());
        assertEquals(logacc.getUID(), supd(25).getUID());
    }

    @Test
    public void p5_dataBetweenUsers() throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        s.setSoTimeout(10000);
        bob = new Net(s);
        bob.send(new LoginMessage("bob", ""));
        int bobUid = ((LogaccMessage) bobs(12, 0)).getUID();
        bob.send(new JoinMessage(AT, sid));
        // The server asks alice (JASK, type 15) about bob's join; after her JANS with 1, bob
        // receives a CommandMessage and reports STARTED.
        JaskMessage j = (JaskMessage) cab.serverMessage(15);
        cab.ca.sendCABToCS(new JansMessage(j.getAT(), j.getSID(), j.getUID(), 1));
        CommandMessage c = (CommandMessage) bobs(1, 0);
        bob.send(new StartedMessage(c.getAID(), c.getSID()));
        assertEquals(bobUid, supd(23).getUID());

        // The channel byte leads the payload: channel 7 with "hi" reaches bob as {7, 'h', 'i'}.
        agent.send(7, "hi".getBytes());
        EventMessage e = (EventMessage) bobs(3, 0);
        assertEquals(c.getAID(), e.getAID());
        assertArrayEquals(new byte[] {7, 'h', 'i'}, e.getData());
        bob.send(new EventMessage(c.getAID(), new byte[] {7, 'y', 'o'}));
        assertEquals("yo", TestControlApplet.poll(data));
        // A negative aid addresses no local application, so the event reaches the control applet.
        bob.send(new EventMessage(-7, new byte[] {1}));  // a global event goes to the control applet
        assertEquals(-7, ((EventMessage) cab.serverMessage(3)).getAID());
    }

    @Test(timeout = 20000)
    public void p6_requestsReachControlAppletAndAnswersTheAgent() throws Exception {
        // The answer is set before the agent asks, so receiveApp answers at once and records
        // "aid:2"; the 20 s timeout ends the test if getUserName blocks.
        cab.answers.put(2, TestControlApplet.text(2, "alice"));
        assertEquals("alice", agent.getUserName());
        assertEquals(aid + ":2", TestControlApplet.poll(cab.requests));
    }

    @Test
    public void p7_focusFinishAndDestroy() throws Exception {
        cab.ca.setFocus(aid);
        Byte b;
        // Skips other answer types until 122; a 10 s silence yields null and fails the assertion.
        while ((b = (Byte) TestControlApplet.poll(controls)) != null && b != 122)
            ;
        assertEquals(Byte.valueOf((byte) 122), b);
        cab.ca.finish(aid);
        assertEquals("remove " + aid, TestControlApplet.poll(cab.events));
        // Destroying the plug-in should make the server send bob SUPD 27 with alice's uid.
        LocalBase.getLocalBase().destroy();
        assertEquals(logacc.getUID(), ((SupdMessage) bobs(7, 27)).getUID());
        // A type-0 message here would mean an unblocked queue's empty message had been passed to
        // the control applet.
        for (Object m : cab.server) // the unblocked loop handed nothing on
            assertNotEquals(0, ((Message) m).getType());
    }
}
