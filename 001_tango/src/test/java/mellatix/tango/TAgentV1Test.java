/*
 * Tests the agent API on an application that joins through TLAgentApplication, with AgentPeer.App
 * listening on the local port in the plug-in's place. Before each test the application connects
 * and first writes its three numbers. Data frames start with the channel number, or -128 when sent
 * to all. Queries go out under request codes; the peer answers them from its answers table and
 * counts them in requests.
 */
package mellatix.tango;

import static mellatix.tango.support.TestControlApplet.text;
import static mellatix.tango.support.TestControlApplet.names;
import static mellatix.tango.support.TestControlApplet.uids;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import mellatix.tango.support.AgentPeer;

/** Agent API version 1: a TAgent with a TLAgentApplication; the test plays the plug-in's local port. */
public class TAgentV1Test {

    AgentPeer.App p;
    TAgent a;

    @Before
    public void join() throws Exception {
        p = new AgentPeer.App();
        a = new TAgent(new TLAgentApplication(7, 1, 2, p.port()));
        // The three numbers given to TLAgentApplication arrive in the same order, before any other
        // data.
        assertArrayEquals(new int[] {7, 1, 2}, p.accept());
    }

    @Test
    public void sendToChannelAndToAll() throws Exception {
        a.send(3, new byte[] {9, 8});
        assertArrayEquals(new byte[] {3, 9, 8}, p.sent());
        a.send(new byte[] {7});
        assertArrayEquals(new byte[] {-128, 7}, p.sent());
    }

    @Test
    public void selectiveSendResolvesNamesOnce() throws Exception {
        // Maps ann and bob to UIDs 4 and 5; the answer is put in place before the call so the peer
        // can reply to the request.
        p.answers.put(125, uids(new int[] {4, 5}, new String[] {"ann", "bob"}));
        a.selectiveSend(3, new String[] {"bob", "ann"}, new byte[] {1});
        assertArrayEquals(new byte[] {3, 1}, p.sent());
        a.selectiveSend(new String[] {"ann"}, new byte[] {2});
        assertArrayEquals(new byte[] {-128, 2}, p.sent());
        // Both sends made only one name request, so the resolved names are kept and reused.
        assertEquals(1, p.requests(125));
        // an unknown name asks once more, maps to -1, and the data still goes
        a.selectiveSend(new String[] {"zed"}, new byte[] {3});
        assertArrayEquals(new byte[] {-128, 3}, p.sent());
        assertEquals(2, p.requests(125));
    }

    @Test
    public void receiveByChannel() throws Exception {
        // The channel-3 listener skips the channel-4 frame and gets channel 3's data with the
        // channel byte removed.
        a.addTDataListener(3, p);
        p.data(new byte[] {4, 1});
        p.data(new byte[] {3, 2, 3});
        assertEquals("data [2, 3]", p.next());
        a.addTDataListener(p);
        p.data(new byte[] {-128, 5});
        assertEquals("data [5]", p.next());
    }

    @Test
    public void queriesAskOnceThenUseTheAnswer() throws Exception {
        p.answers.put(1, new byte[] {1, 10});
        p.answers.put(2, text(2, "ann"));
        p.answers.put(3, text(3, "ann"));
        // Asked twice: the second round must come from the stored answers, which the request
        // counts below confirm.
        for (int i = 0; i < 2; i++) {
            assertTrue(a.isMaster());
            assertEquals("ann", a.getUserName());
            assertEquals("ann", a.getMasterName());
        }
        for (int code = 1; code <= 3; code++)
            assertEquals(1, p.requests(code));
    }

    @Test
    public void controlListenersHearMasterParticipantsAndAudio() throws Exception {
        a.addTControlListener(p);
        p.answers.put(3, text(3, "ann"));
        // An unasked answer {1, 10} makes listeners report master true, with the name taken from
        // the answer to request 3; {1, 0} below reports false.
        p.answer(new byte[] {1, 10});
        assertEquals("master true ann", p.next());
        p.answers.put(3, text(3, "bob"));
        p.answer(new byte[] {1, 0});
        assertEquals("master false bob", p.next());
        p.answer(names(5, new String[] {"ann"})); // the first list only sets the start
        p.answer(names(5, new String[] {"ann", "bob"}));
        assertEquals("joined bob", p.next());
        // Each list is compared with the one before, so dropping ann is reported as her leaving.
        p.answer(names(5, new String[] {"bob"}));
        assertEquals("left ann", p.next());
        // Codes 121 and 123 carry no data and report audio off as true and as false.
        p.answer(new byte[] {121});
        assertEquals("audio off true", p.next());
        p.answer(new byte[] {123});
        assertEquals("audio off false", p.next());
    }

    /** exit ends the application's JVM with status 0 (started as the plug-in starts it) */
    @Test
    public void exitEndsTheApplication() throws Exception {
        AgentPeer.App q = new AgentPeer.App();
        Process app = AgentPeer.java(getClass().getName(), "app", "8", "1", "2", "" + q.port());
        assertArrayEquals(new int[] {8, 1, 2}, q.accept());
        // Destroying before the asserts keeps a hung child from outliving the test; ended tells
        // whether it stopped by itself within 10 seconds.
        boolean ended = app.waitFor(10, TimeUnit.SECONDS);
        app.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, app.exitValue());
    }

    @Test
    public void applicationThatCannotJoinGetsTangoException() throws Exception {
        // Opening and closing a socket yields a port with nothing listening on it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLocalHost());
        closed.close();
        // Arguments with no port, with a non-numeric number, and with the closed port must each
        // fail with TangoException.
        String[][] argss = {{"app", "8", "1", "2"}, {"app", "8", "x", "2", "1"},
                {"app", "8", "1", "2", "" + closed.getLocalPort()}};
        for (String[] args : argss) {
            try {
                new TLAgentApplication(args);
                fail(String.join(" ", args));
            } catch (TangoException e) {
            }
        }
    }

    /**
     * Entry point of the child JVM started in exitEndsTheApplication: it joins with its arguments
     * and then calls exit.
     */
    public static void main(String[] args) throws Exception {
        new TAgent(new TLAgentApplication(args)).exit();
    }
}
