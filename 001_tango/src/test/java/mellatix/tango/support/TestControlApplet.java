package mellatix.tango.support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import netscape.javascript.BrowserWindow;

import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.server.LicenseManager;
import mellatix.tango.server.TangoServer;
import mellatix.tango.structures.ControlApplication;
import mellatix.tango.structures.LocalBase;
import mellatix.tango.test.Log;

/**
 * Plays the page's control applet in tests: records what the plug-in hands it
 * and answers the agents' requests with the answers set in {@link #answers}.
 */
public class TestControlApplet implements ControlAppletBaseInterf {

    /** the page's window in the stand-in browser */
    public final BrowserWindow window = new BrowserWindow("tango");
    public ControlApplication ca;
    /** request code (Integer) -> answer data; requests without an answer are only recorded */
    public final Hashtable answers = new Hashtable();
    public final LinkedBlockingQueue server = new LinkedBlockingQueue();   // Message
    public final LinkedBlockingQueue requests = new LinkedBlockingQueue(); // "aid:code"
    public final LinkedBlockingQueue events = new LinkedBlockingQueue();   // "add aid", "remove aid", "error n"

    /** loads the native half, creates the plug-in as the host does and registers this applet */
    public static TestControlApplet startPlugin() {
        System.loadLibrary("tangoplugin");
        LocalBase lb = LocalBase.getLocalBase();
        lb.init();
        lb.connect();
        TestControlApplet cab = new TestControlApplet();
        cab.ca = lb.reg.registerControlApplet(cab);
        return cab;
    }

    /** starts the central server behind its licence check, as TangoServer.run joins it; returns its port */
    public static int startServer(String logFile) throws IOException {
        Log.init(logFile, 0);
        new FileWriter(new File("license")).close(); // a licence file with no key in it
        LicenseManager.init();
        TangoServer server = new TangoServer(0);
        server.start();
        return Integer.parseInt(server.toString().replaceAll("\\D", ""));
    }

    public static Object poll(LinkedBlockingQueue q) throws InterruptedException {
        return q.poll(10, TimeUnit.SECONDS);
    }

    /** the next server message of that type, skipping others */
    public Message serverMessage(int type) throws InterruptedException {
        Message m;
        while ((m = (Message) poll(server)) != null && m.getType() != type)
            ;
        return m;
    }

    /** answer data: the code, then the string's bytes */
    public static byte[] text(int code, String s) {
        byte[] b = s.getBytes();
        byte[] d = new byte[b.length + 1];
        d[0] = (byte) code;
        System.arraycopy(b, 0, d, 1, b.length);
        return d;
    }

    /** answer data: the code, then each name as its length and bytes */
    public static byte[] names(int code, String[] names) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(code);
        for (int i = 0; i < names.length; i++) {
            b.write(names[i].length());
            b.write(names[i].getBytes(), 0, names[i].length());
        }
        return b.toByteArray();
    }

    /** answer data for code 125: pairs of uid and name */
    public static byte[] uids(int[] uids, String[] names) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(125);
        for (int i = 0; i < uids.length; i++) {
            d.writeInt(uids[i]);
            d.writeUTF(names[i]);
        }
        return b.toByteArray();
    }

    /** sends an answer to local application aid */
    public void answer(int aid, byte[] data) {
        ca.sendCABToApp(aid, new CAppAnswerEventMessage(data));
    }

    public Object getJSWindow() {
        return window;
    }

    public String getDefaultContent(String frameName) {
        return "about:blank";
    }

    public void addApplication(int aid, int gid, int uid) {
        events.add("add " + aid);
    }

    public void removeApplication(int aid) {
        events.add("remove " + aid);
    }

    public void receiveServer(Message m) {
        server.add(m);
    }

    public void receiveApp(int aid, AppEventMessage m) {
        int code = m.getData()[0];
        requests.add(aid + ":" + code);
        byte[] a = (byte[]) answers.get(new Integer(code));
        if (a != null)
            answer(aid, a);
    }

    public void error(int errcode) {
        events.add("error " + errcode);
    }
}
