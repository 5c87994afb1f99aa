/*
 * Tests the version-2 agent API by opening TestApplet in a simulated browser. The applet's init
 * builds a TAgent over a TLAgentApplet and hands it to the test through a static queue. Each test
 * gets a new Browser with its own aid. The Browser acts as the control applet and the server: it
 * reports what the agent sent, answers queries from its answers map, pushes data and control
 * answers, and serves as a listener whose events the test reads with next().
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import mellatix.tango.extras.BvListener;
import mellatix.tango.support.AgentPeer;
import mellatix.tango.support.AgentPeer.Browser;

/**
 * Agent API version 2: a TAgent with its TLAgentApplet in an applet the plug-in
 * opens; the test plays the control applet and the central server.
 */
public class TAgentV2Test {

    /** a session's applet: joins through its TLAgentApplet */
    public static class TestApplet extends Applet {
        /**
         * Static because the plug-in, not the test, creates the applet. This queue is how the
         * agent built in init reaches the test thread.
         */
        static final LinkedBlockingQueue agents = new LinkedBlockingQueue();

        public void init() {
            try {
                // init cannot declare the checked TangoException from the TAgent constructor, so
                // it is wrapped.
                agents.add(new TAgent(new TLAgentApplet(this)));
            } catch (TangoException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Static so the counter survives across test instances. JUnit makes a new instance per test,
     * so each test's Browser gets a distinct id: 201, 202 and so on.
     */
    static int aid = 200;
    Browser p;
    TAgent a;

    @BeforeClass
    public static void plugin() throws Exception {
        Browser.start();
    }

    @Before
    public void join() throws Exception {
        // Opens the applet, then waits on the queue for the agent its init created.
        p = new Browser(++aid);
        p.openApplet(TestApplet.class);
        a = (TAgent) poll(TestApplet.agents);
    }

    @Test
    public void sendToChannelAndToAll() throws Exception {
        a.send(3, new byte[] {9, 8});
        // A channel send puts the channel number before the payload.
        assertArrayEquals(new byte[] {3, 9, 8}, p.sent());
        a.send(new byte[] {7});
        // Without a channel, the frame starts with -128.
        assertArrayEquals(new byte[] {-128, 7}, p.sent());
    }

    @Test
    public void selectiveSendToNamedParticipants() throws Exception {
        // The answer to request 125 pairs uids 4 and 5 with ann and bob. Names are resolved in the
        // order given, so {"bob","ann"} becomes the group {5, 4}.
        p.answers.put(125, uids(new int[] {4, 5}, new String[] {"ann", "bob"}));
        a.selectiveSend(3, new String[] {"bob", "ann"}, new byte[] {1});
        assertArrayEquals(new byte[] {3, 1}, p.sent());
        assertArrayEquals(new int[] {5, 4}, p.group);
        // "zed" has no uid, so NoSuchElementException is thrown. The next frame read is the {-128,
        // 3} send, which shows nothing was sent for the failed call.
        try {
            a.selectiveSend(new String[] {"ann", "zed"}, new byte[] {2});
            fail("unknown name accepted");
        } catch (NoSuchElementException e) {
        }
        a.send(new byte[] {3}); // nothing went out before it
        assertArrayEquals(new byte[] {-128, 3}, p.sent());
        // Both selective sends share a single 125 request, so the uid table is kept after the
        // first answer.
        assertEquals(1, p.requests(125));
    }

    @Test
    public void receiveByChannel() throws Exception {
        a.addTDataListener(3, p);
        // Channel 4 has no listener, so only the channel-3 payload reaches p.
        p.data(new byte[] {4, 1});
        p.data(new byte[] {3, 2, 3});
        assertEquals("data [2, 3]", p.next());
        // A listener added without a channel receives the -128 frames.
        a.addTDataListener(p);
        p.data(new byte[] {-128, 5});
        assertEquals("data [5]", p.next());
    }

    @Test
    public void queriesAskOnceThenUseTheAnswer() throws Exception {
        p.answers.put(1, new byte[] {1, 10});
        p.answers.put(2, text(2, "ann"));
        p.answers.put(3, text(3, "ann"));
        p.answers.put(5, names(5, new String[] {"ann", "bob"}));
        // The second round must come from stored answers: the request counts checked below stay at
        // one per code.
        for (int k = 0; k < 2; k++) {
            assertTrue(a.isMaster());
            assertEquals("ann", a.getUserName());
            assertEquals("ann", a.getMasterName());
            assertArrayEquals(new String[] {"ann", "bob"}, a.getParticipantNames());
        }
        for (int code : new int[] {1, 2, 3, 5})
            assertEquals(1, p.requests(code));
    }

    @Test
    public void controlListenersHearMasterAndParticipants() throws Exception {
        a.addTControlListener(p);
        p.answers.put(3, text(3, "ann"));
        // A following answer of 10 makes the listener report master true. The master's name comes
        // from a code-3 query, which is answered again when the state falls back to 0.
        p.answer(new byte[] {1, 0}); // the first answer only sets the start
        p.answer(new byte[] {1, 10});
        assertEquals("master true ann", p.next());
        p.answers.put(3, text(3, "bob"));
        p.answer(new byte[] {1, 0});
        assertEquals("master false bob", p.next());
        // The first list only sets the known participants. Later lists are compared with it, which
        // yields joined bob and then left ann.
        p.answer(names(5, new String[] {"ann"}));
        p.answer(names(5, new String[] {"ann", "bob"}));
        assertEquals("joined bob", p.next());
        p.answer(names(5, new String[] {"bob"}));
        assertEquals("left ann", p.next());
    }

    @Test
    public void blackboardListeners() throws Exception {
        a.addBvListener(new BvListener() {
            public void connected(String n, int pos, int uid) { p.log.add("connected " + n + " " + pos + " " + uid); }
            public void participantJoined(String n, int pos, int uid) { p.log.add("joined " + n + " " + pos + " " + uid); }
            public void disconnected() { p.log.add("disconnected"); }
            public void participantLeft(String n, int pos, int uid) { p.log.add("left " + n + " " + pos + " " + uid); }
        });
        // The expected strings show pos before uid, so bv(60, 7, 2, ...) is logged as "2 7".
        p.answer(bv(60, 7, 2, "ann")); // 002 reads eId, uid and hands on (name, uid, eId)
        assertEquals("connected ann 2 7", p.next());
        p.answer(bv(61, 8, 3, "bob"));
        assertEquals("joined bob 3 8", p.next());
        p.answer(bv(63, 8, 3, "bob"));
        assertEquals("left bob 3 8", p.next());
        // Answer type 62 carries no fields and yields disconnected.
        p.answer(new byte[] {62});
        assertEquals("disconnected", p.next());
    }

    @Test
    public void exitReleasesAWaitingQuery() throws Exception {
        final String[] name = {"none"};
        p.answers.clear();
        // With no stored answers, getUserName blocks. The loop waits up to about 10 seconds until
        // the code-2 request has gone out, so exit is tested against a query that is truly
        // waiting.
        Thread t = new Thread(() -> name[0] = a.getUserName());
        t.start();
        for (int k = 0; p.requests(2) == 0 && k < 1000; k++)
            Thread.sleep(10);
        assertTrue(p.registered());
        // exit must release the blocked thread: it ends with a null name instead of hanging past
        // the join timeout.
        a.exit();
        t.join(10000);
        assertFalse(t.isAlive());
        assertNull(name[0]);
        assertNull(a.getMasterName()); // later queries end at once
        assertFalse(p.registered());
    }

    @Test
    public void mainPrintsTheVersion() throws Exception {
        // Runs TAgent's main in a separate JVM and expects it to print only the version.
        Process java = AgentPeer.java("mellatix.tango.TAgent");
        assertEquals("1.1", new String(java.getInputStream().readAllBytes()).trim());
    }
}
