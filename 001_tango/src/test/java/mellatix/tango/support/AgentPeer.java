package mellatix.tango.support;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import netscape.javascript.BrowserWindow;

import mellatix.tango.TControlListener;
import mellatix.tango.TDataListener;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.GroupEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;

/**
 * Plays the other side of one agent in the agent API tests: the plug-in's local port for a
 * TLAgentApplication ({@link App}), or the plug-in with the control applet and a stand-in
 * central server for applets and scripts ({@link Browser}). As the agent's listener it logs
 * what the agent hands on.
 */
public abstract class AgentPeer implements TDataListener, TControlListener {

    /** what the agent handed its listeners, e.g. "data [1, 2]", "master true ann" */
    public final LinkedBlockingQueue log = new LinkedBlockingQueue();
    /** request code (Integer) -> answer data, answered when the agent asks */
    public Hashtable answers = new Hashtable();
    /** the uids the last data was sent to (Browser only; null when sent to all) */
    public int[] group;

    /** the next data the agent sent (type 31), null after 10 s */
    public abstract byte[] sent() throws Exception;

    /** an answer (type 30) to the agent: the code, then its data */
    public abstract void answer(byte[] data) throws Exception;

    /** data (type 31) to the agent: the channel, then the payload */
    public abstract void data(byte[] data) throws Exception;

    /** the requests of that code the agent sent */
    public abstract int requests(int code);

    public Object next() throws InterruptedException {
        return TestControlApplet.poll(log);
    }

    public void receive(byte[] data) { log.add("data " + Arrays.toString(data)); }
    public void masterChanged(boolean isMaster, String name) { log.add("master " + isMaster + " " + name); }
    public void participantJoined(String name) { log.add("joined " + name); }
    public void participantLeft(String name) { log.add("left " + name); }
    public void audioRequested(boolean off) { log.add("audio off " + off); }

    /** blackboard answer data: the code, a result byte for 60, two ints, the name's length and bytes */
    public static byte[] bv(int code, int a, int b, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(code);
        if (code == 60)
            d.writeByte(0);
        d.writeInt(a);
        d.writeInt(b);
        d.writeByte(name.length());
        d.writeBytes(name);
        return bytes.toByteArray();
    }

    /** starts a class's main in a new JVM on this class path, as the README runs it */
    public static Process java(String... args) throws IOException {
        Vector cmd = new Vector(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "--limit-modules", "java.se", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    /** the plug-in's local port, as a TLAgentApplication meets it */
    public static class App extends AgentPeer implements Runnable {
        private final ServerSocket ss;
        private final LinkedBlockingQueue sent = new LinkedBlockingQueue();
        private final Vector asked = new Vector();
        private DataInputStream in;
        private DataOutputStream out;

        public App() throws IOException {
            ss = new ServerSocket(0, 1, InetAddress.getLocalHost());
            ss.setSoTimeout(10000);
        }

        public int port() {
            return ss.getLocalPort();
        }

        /** accepts the agent; returns the aid, sid and type it wrote */
        public int[] accept() throws IOException {
            Socket s = ss.accept();
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            int[] ids = {in.readInt(), in.readInt(), in.readInt()};
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
            return ids;
        }

        public void run() {
            try {
                while (true) {
                    AppEventMessage m = new AppEventMessage(in);
                    if (m.getType() == 31) {
                        sent.add(m.getData());
                    } else {
                        Integer code = Integer.valueOf(m.getData()[0]);
                        asked.add(code);
                        if (answers.get(code) != null)
                            answer((byte[]) answers.get(code));
                    }
                }
            } catch (IOException e) {
                // the agent went
            }
        }

        public byte[] sent() throws InterruptedException {
            return (byte[]) TestControlApplet.poll(sent);
        }

        public synchronized void answer(byte[] data) throws IOException {
            new AppEventMessage(30, data).send(out);
        }

        public synchronized void data(byte[] data) throws IOException {
            new AppEventMessage(31, data).send(out);
        }

        public int requests(int code) {
            return Collections.frequency(asked, Integer.valueOf(code));
        }
    }

    /** the plug-in, its control applet and a stand-in central server, as applets and scripts meet them */
    public static class Browser extends AgentPeer {
        public static TestControlApplet cab;
        private static Net server;
        private static final LinkedBlockingQueue fromServer = new LinkedBlockingQueue();
        private static final Vector asked = new Vector(); // "aid:code"
        public final int aid;

        /** starts the plug-in and connects it to the stand-in central server; once a JVM */
        public static void start() throws IOException {
            cab = TestControlApplet.startPlugin();
            ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLocalHost());
            cab.ca.openConnection("127.0.0.1", ss.getLocalPort());
            server = new Net(ss.accept());
            Thread t = new Thread() {
                public void run() {
                    try {
                        while (true)
                            fromServer.add(server.receive());
                    } catch (IOException e) {
                        // the plug-in went
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        public Browser(int aid) {
            this.aid = aid;
            answers = cab.answers;
        }

        /** opens the applet class as the plug-in opens a session's applet, in window win<aid>_1_2 */
        public void openApplet(Class c) {
            cab.ca.startApplet(c.getName(), aid, 1, 2, "100", "100", "0", "0");
        }

        /** a window named as the plug-in names a session's window, for a script */
        public BrowserWindow window() {
            return new BrowserWindow("win" + aid + "_1_2");
        }

        public boolean registered() {
            return cab.ca.appExists(aid);
        }

        public byte[] sent() throws InterruptedException {
            Message m;
            while ((m = (Message) TestControlApplet.poll(fromServer)) != null) {
                if (m instanceof EventMessage && ((EventMessage) m).getAID() == aid) {
                    group = null;
                    return ((EventMessage) m).getData();
                }
                if (m instanceof GroupEventMessage && ((GroupEventMessage) m).getAID() == aid) {
                    group = ((GroupEventMessage) m).getUserList();
                    return ((GroupEventMessage) m).getData();
                }
            }
            return null;
        }

        public void answer(byte[] data) {
            cab.answer(aid, data);
        }

        public void data(byte[] data) throws IOException {
            server.send(new EventMessage(aid, data));
        }

        public int requests(int code) {
            cab.requests.drainTo(asked);
            return Collections.frequency(asked, aid + ":" + code);
        }
    }
}
