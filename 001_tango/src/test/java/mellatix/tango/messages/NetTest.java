/*
 * Checks the wire classes over real loopback sockets. For Net, every message in the table is sent
 * and read back, and its class, type code and each get method are compared with the table; an
 * unknown type code must read as null and a closed peer as an IOException. For AppNet, it reads
 * the three numbers and the events TLAgentApplication writes, sends one back to it, and meets the
 * same null and IOException cases.
 */
package mellatix.tango.messages;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import mellatix.tango.TLAgentApplication;

public class NetTest {

    /** a connected pair of loopback sockets: {client, server side} */
    static Socket[] pair() throws IOException {
        // The try block closes the listening socket once the one connection is accepted; the
        // connection waits in the backlog, so connecting before accept works on a single thread.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLocalHost())) {
            Socket c = new Socket(ss.getInetAddress(), ss.getLocalPort());
            return new Socket[] {c, ss.accept()};
        }
    }

    /**
     * Each row holds the type code, a message, and its expected values as space-separated
     * Name=value pairs, where Name is the getter's name after get; values therefore cannot hold
     * spaces or equals signs.
     */
    static final Object[][] MESSAGES = {
        {1, new CommandMessage(1, "run", 2, 3), "AT=1 Command=run AID=2 SID=3"},
        {2, new FinishMessage(4), "AID=4"},
        {3, new EventMessage(5, "ev".getBytes()), "AID=5 Data=ev"},
        {4, new RjoinMessage(6, 7, 8), "AT=6 SID=7 RemoteUID=8"},
        {5, new RaskMessage(9, 10, 11), "AT=9 SID=10 UID=11"},
        {6, new RansMessage(12, 13, 14, 15, 16), "AT=12 SID=13 Answer=14 RemoteUID=15 LocalUID=16"},
        {7, new SupdMessage(26, 17, 18, 19, "a#b"), "What=26 SID=17 AT=18 UID=19 Info=a#b"},
        {8, new MasterMessage(20), "SID=20"},
        {9, new MaskMessage(21, 22), "SID=21 UID=22"},
        {10, new MansMessage(29, 23, 24), "Answer=29 SID=23 UID=24"},
        {11, new LoginMessage("ann", "pw"), "Username=ann Passwd=pw"},
        {12, new LogaccMessage("ann", 25, "NONE"), "Name=ann UID=25 Priv=NONE"},
        {13, new LogoutMessage(26), "UID=26"},
        {14, new JoinMessage(27, 28), "AT=27 SID=28"},
        {15, new JaskMessage(30, 31, 32), "AT=30 SID=31 UID=32"},
        {16, new JansMessage(33, 34, 35, 36), "AT=33 SID=34 UID=35 Answer=36"},
        {44, new StartedMessage(37, 38), "AID=37 SID=38"},
        {50, new GroupEventMessage(39, new int[] {1, 2}, "g".getBytes()), "AID=39 UserList=[1,2] Data=g"},
        {51, new PingMessage(), ""},
    };

    @Test
    public void everyMessageCrossesNetWithItsFields() throws Exception {
        Socket[] s = pair();
        Net a = new Net(s[0]), b = new Net(s[1]);
        // All messages are written before any is read, which relies on the socket buffers holding
        // them.
        for (Object[] m : MESSAGES)
            a.send((Message) m[1]);
        for (Object[] row : MESSAGES) {
            Message m = b.receive();
            assertSame(row[1].getClass(), m.getClass());
            assertEquals(row[0], m.getType());
            // PingMessage has no fields; splitting the empty string would give one empty field,
            // hence the check.
            String[] fields = ((String) row[2]).isEmpty() ? new String[0] : ((String) row[2]).split(" ");
            int getters = 0;
            // Counts the get methods declared in the class itself, so a getter with no table entry
            // fails the test.
            for (Method g : m.getClass().getDeclaredMethods())
                if (g.getName().startsWith("get")) getters++;
            assertEquals(m.getClass().getSimpleName(), fields.length, getters);
            for (String f : fields) {
                String[] kv = f.split("=");
                Object v = m.getClass().getMethod("get" + kv[0]).invoke(m);
                // A byte[] compares as text, an int[] as for example [1,2] with spaces removed,
                // and the rest through String.valueOf.
                String got = v instanceof byte[] ? new String((byte[]) v)
                    : v instanceof int[] ? Arrays.toString((int[]) v).replace(" ", "") : String.valueOf(v);
                assertEquals(m.getClass().getSimpleName() + "." + kv[0], kv[1], got);
            }
        }
        assertEquals("127.0.0.1", b.getIP());
        // an unknown type code gives null; a closed connection an IOException
        new DataOutputStream(s[0].getOutputStream()).writeInt(99);
        assertNull(b.receive());
        a.close();
        assertThrows(IOException.class, b::receive);
    }

    @Test
    public void appNetReadsWhatTLAgentApplicationWrites() throws Exception {
        AppNet n;
        LinkedBlockingQueue<AppEventMessage> got = new LinkedBlockingQueue<>();
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLocalHost())) {
            TLAgentApplication app = new TLAgentApplication(7, 8, 9, ss.getLocalPort());
            // Events the application receives go to the queue polled below.
            app.add(got::add);
            n = new AppNet(ss.accept());
            // The application's first writes are its three constructor numbers, in order.
            assertEquals("7 8 9", n.getData() + " " + n.getData() + " " + n.getData());
            app.send(new AppEventMessage(31, "data".getBytes()));
            app.send(new AppEventMessage(30, new byte[] {2}));
        }
        AppEventMessage m = n.receive();
        assertEquals("31 data", m.getType() + " " + new String(m.getData()));
        m = n.receive();
        assertEquals(30, m.getType());
        assertArrayEquals(new byte[] {2}, m.getData());
        n.send(new AppEventMessage(31, "back".getBytes()));
        // poll waits up to 10 seconds; a null there fails the test.
        assertEquals("back", new String(got.poll(10, TimeUnit.SECONDS).getData()));
        n.close();

        Socket[] s = pair();
        n = new AppNet(s[1]);
        new DataOutputStream(s[0].getOutputStream()).writeInt(99);
        assertNull(n.receive());
        s[0].close();
        assertThrows(IOException.class, n::receive);
        // After a failed read, getData gives -1.
        assertEquals(-1, n.getData());
    }
}
