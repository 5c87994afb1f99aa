/*
 * Runs the agent API checks against three transports in each test: a TLAgentApplication connected
 * to an App peer that plays the plug-in's local port, a TLAgentApplet opened in a Browser, and a
 * TLAgentScript on a second Browser's window. peers[i] is paired with agents[i], so each test
 * loops over the indexes. The application's behaviour differs where noted: no group is checked for
 * its selective send, and its exit is tested in a child JVM started through this class's main.
 */
package mellatix.tango;

import static mellatix.tango.support.AgentPeer.bv;
import static mellatix.tango.support.TestControlApplet.names;
import static mellatix.tango.support.TestControlApplet.poll;
import static mellatix.tango.support.TestControlApplet.text;
import static mellatix.tango.support.TestControlApplet.uids;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import mellatix.tango.extras.BvListener;
import mellatix.tango.support.AgentPeer;
import mellatix.tango.support.AgentPeer.Browser;

/**
 * Agent API version 3: each job through a TAgent with a TLAgentApplication (the test
 * plays the plug-in's local port), with a TLAgentApplet in an applet the plug-in opens, and with
 * a TLAgentScript on a session's window (the test plays the control applet and the server).
 */
public class TAgentV3Test {

    /** a session's applet: joins through its TLAgentApplet */
    public static class TestApplet extends Applet {
        /**
         * Static because the plug-in creates the applet. The queue carries the agent built in init
         * to the test thread.
         */
        static final LinkedBlockingQueue agents = new LinkedBlockingQueue();

        public void init() {
            try {
                // init cannot throw the checked TangoException, so it is wrapped.
                agents.add(new TAgent(new TLAgentApplet(this)));
            } catch (TangoException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Each test takes two ids, one per Browser, so the ids never repeat within a run.
     */
    static int aid = 300;
    AgentPeer[] peers;
    TAgent[] agents;

    @BeforeClass
    public static void plugin() throws Exception {
        Browser.start();
    }

    @Before
    public void join() throws Exception {
        AgentPeer.App app = new AgentPeer.App();
        Browser applet = new Browser(++aid), script = new Browser(++aid);
        // The agent announces its first three constructor arguments when it connects. app.accept
        // returns them, and the next line checks that they arrive as 7, 1, 2.
        TAgent appAgent = new TAgent(new TLAgentApplication(7, 1, 2, app.port()));
        assertArrayEquals(new int[] {7, 1, 2}, app.accept());
        applet.openApplet(TestApplet.class);
        peers = new AgentPeer[] {app, applet, script};
        // The order must match peers, because every test indexes both arrays together.
        agents = new TAgent[] {appAgent, (TAgent) poll(TestApplet.agents),
                new TAgent(new TLAgentScript(script.window()))};
    }

    @Test
    public void sendToChannelAndToAll() throws Exception {
        for (int i = 0; i < 3; i++) {
            agents[i].send(3, new byte[] {9, 8});
            // The same framing is expected from all three transports: the channel byte, then the
            // payload.
            assertArrayEquals(new byte[] {3, 9, 8}, peers[i].sent());
            agents[i].send(new byte[] {7});
            assertArrayEquals(new byte[] {-128, 7}, peers[i].sent());
        }
    }

    @Test
    public void selectiveSendToNamedParticipants() throws Exception {
        for (int i = 0; i < 3; i++) {
            AgentPeer p = peers[i];
            // The uid table pairs 4 and 5 with ann and bob, so the ordered names bob, ann give the
            // group {5, 4}.
            p.answers.put(125, uids(new int[] {4, 5}, new String[] {"ann", "bob"}));
            agents[i].selectiveSend(3, new String[] {"bob", "ann"}, new byte[] {1});
            assertArrayEquals(new byte[] {3, 1}, p.sent());
            if (i > 0) // a TLAgentApplication sends to all
                assertArrayEquals(new int[] {5, 4}, p.group);
            try {
                agents[i].selectiveSend(new String[] {"ann", "zed"}, new byte[] {2});
                fail("unknown name accepted");
            } catch (NoSuchElementException e) {
            }
            agents[i].send(new byte[] {3}); // nothing went out before it
            assertArrayEquals(new byte[] {-128, 3}, p.sent());
            // One 125 request per transport covers both selective sends, so the uid answer is
            // kept.
            assertEquals(1, p.requests(125));
        }
    }

    @Test
    public void receiveByChannel() throws Exception {
        for (int i = 0; i < 3; i++) {
            AgentPeer p = peers[i];
            agents[i].addTDataListener(3, p);
            // The channel-4 listener throws. The channel-3 message that follows must still be
            // delivered.
            agents[i].addTDataListener(4, d -> { throw new IllegalStateException("listener failed"); });
            p.data(new byte[] {4, 1}); // a failing listener loses its message only
            p.data(new byte[] {3, 2, 3});
            assertEquals("data [2, 3]", p.next());
            agents[i].addTDataListener(p);
            p.data(new byte[] {-128, 5});
            assertEquals("data [5]", p.next());
        }
    }

    @Test
    public void queriesAskOnceThenUseTheAnswer() throws Exception {
        for (int i = 0; i < 3; i++) {
            AgentPeer p = peers[i];
            // Each peer gets the same answers. Two rounds then prove that every query is sent only
            // once.
            p.answers.put(1, new byte[] {1, 10});
            p.answers.put(2, text(2, "ann"));
            p.answers.put(3, text(3, "ann"));
            p.answers.put(5, names(5, new String[] {"ann", "bob"}));
            for (int k = 0; k < 2; k++) {
                assertTrue(agents[i].isMaster());
                assertEquals("ann", agents[i].getUserName());
                assertEquals("ann", agents[i].getMasterName());
                assertArrayEquals(new String[] {"ann", "bob"}, agents[i].getParticipantNames());
            }
            for (int code : new int[] {1, 2, 3, 5})
                assertEquals(1, p.requests(code));
        }
    }

    @Test
    public void controlListenersHearMasterAndParticipants() throws Exception {
        for (int i = 0; i < 3; i++) {
            AgentPeer p = peers[i];
            agents[i].addTControlListener(p);
            p.answers.put(3, text(3, "ann"));
            // The first code-1 answer sets the starting state without an event. Later changes are
            // reported together with the master's name fetched by code 3.
            p.answer(new byte[] {1, 0}); // the first answer only sets the start
            p.answer(new byte[] {1, 10});
            assertEquals("master true ann", p.next());
            p.answers.put(3, text(3, "bob"));
            p.answer(new byte[] {1, 0});
            assertEquals("master false bob", p.next());
            // Participant events come from comparing each names list with the previous one.
            p.answer(names(5, new String[] {"ann"}));
            p.answer(names(5, new String[] {"ann", "bob"}));
            assertEquals("joined bob", p.next());
            p.answer(names(5, new String[] {"bob"}));
            assertEquals("left ann", p.next());
        }
    }

    @Test
    public void blackboardListeners() throws Exception {
        for (int i = 0; i < 3; i++) {
            final AgentPeer p = peers[i];
            agents[i].addBvListener(new BvListener() {
                public void connected(String n, int pos, int uid) { p.log.add("connected " + n + " " + pos + " " + uid); }
                public void participantJoined(String n, int pos, int uid) { p.log.add("joined " + n + " " + pos + " " + uid); }
                public void disconnected() { p.log.add("disconnected"); }
                public void participantLeft(String n, int pos, int uid) { p.log.add("left " + n + " " + pos + " " + uid); }
            });
            // The listener receives pos before uid, hence "2 7".
            p.answer(bv(60, 7, 2, "ann")); // uid, pos
            assertEquals("connected ann 2 7", p.next());
            p.answer(bv(61, 8, 3, "bob"));
            assertEquals("joined bob 3 8", p.next());
            p.answer(bv(63, 8, 3, "bob"));
            assertEquals("left bob 3 8", p.next());
            // Type 62 has no fields and yields disconnected.
            p.answer(new byte[] {62});
            assertEquals("disconnected", p.next());
        }
    }

    /** for applets and scripts: exit releases a waiting query and leaves the plug-in */
    @Test
    public void exitReleasesAWaitingQuery() throws Exception {
        // Starts at 1 to skip the application, whose exit ends its JVM and is tested below.
        for (int i = 1; i < 3; i++) {
            final Browser p = (Browser) peers[i];
            final TAgent a = agents[i];
            final String[] name = {"none"};
            p.answers.clear();
            Thread t = new Thread(() -> name[0] = a.getUserName());
            t.start();
            // Polls up to about 10 seconds until the code-2 query has been sent, so exit meets a
            // waiting query.
            for (int k = 0; p.requests(2) == 0 && k < 1000; k++)
                Thread.sleep(10);
            assertTrue(p.registered());
            a.exit();
            t.join(10000);
            assertFalse(t.isAlive());
            assertNull(name[0]);
            // After exit, queries return null without waiting.
            assertNull(a.getMasterName()); // later queries end at once
            assertFalse(p.registered());
        }
    }

    /** for an application: exit ends its JVM with status 0 (started as the plug-in starts it) */
    @Test
    public void exitEndsTheApplication() throws Exception {
        AgentPeer.App q = new AgentPeer.App();
        // Starts this class's main in a child JVM with a label followed by 8, 1, 2 and the port,
        // the argument layout TLAgentApplication(String[]) takes.
        Process app = AgentPeer.java(getClass().getName(), "app", "8", "1", "2", "" + q.port());
        assertArrayEquals(new int[] {8, 1, 2}, q.accept());
        // Waits up to 10 seconds. destroyForcibly then removes the process if it is still running,
        // before the assertions can fail.
        boolean ended = app.waitFor(10, TimeUnit.SECONDS);
        app.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, app.exitValue());
    }

    public static void main(String[] args) throws Exception {
        // Connects and exits at once. The test above expects this to end the child JVM with status
        // 0.
        new TAgent(new TLAgentApplication(args)).exit();
    }

    @Test
    public void mainPrintsTheVersion() throws Exception {
        // Runs TAgent's main in a separate JVM and expects only "1.1".
        Process p = AgentPeer.java("mellatix.tango.TAgent");
        assertEquals("1.1", new String(p.getInputStream().readAllBytes()).trim());
    }
}
