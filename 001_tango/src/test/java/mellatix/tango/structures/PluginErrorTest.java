package mellatix.tango.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import mellatix.tango.messages.Net;
import mellatix.tango.messages.PingMessage;

import mellatix.tango.support.TestControlApplet;
import mellatix.tango.threads.AcceptThread;

/** No server named opens nothing; pings are answered; a server that goes away
 * reaches the control applet. */
public class PluginErrorTest {

    @Test
    public void noServerAndLostServer() throws Exception {
        TestControlApplet cab = TestControlApplet.startPlugin();
        cab.ca.openConnection("*", 4711);      // errorServer(34): only logged
        cab.ca.openConnection("127.0.0.1", 0);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            cab.ca.openConnection("127.0.0.1", server.getLocalPort());
            Socket s = server.accept();
            s.setSoTimeout(10000);
            Net n = new Net(s);
            n.send(new PingMessage());             // a ping is answered
            assertEquals(51, n.receive().getType());
            n.close();
        }
        assertEquals("error 43", TestControlApplet.poll(cab.events));

        // a local port whose accept fails hands on no connection: the loop ends and closes it
        ServerSocket failing = new ServerSocket() {
            public Socket accept() throws IOException {
                throw new IOException("accept failed");
            }
        };
        new AcceptThread(failing, LocalBase.getLocalBase().reg);
        for (int i = 0; i < 100 && !failing.isClosed(); i++)
            Thread.sleep(50);
        assertTrue(failing.isClosed());
    }
}
