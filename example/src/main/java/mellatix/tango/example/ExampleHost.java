/*
 * Acts as the page's control applet for one user. main parses the arguments, loads the native
 * plug-in library, registers this object through LocalBase, connects and logs in, then reads
 * standard input to its end and tears everything down. Server messages arrive in receiveServer: an
 * accepted login leads to a join, a command message starts the command line for a new aid, join
 * questions are accepted, and session updates maintain tables of names, participants and masters.
 * Applications' requests reach receiveApp and are answered from those tables by answer, while tell
 * pushes new answers when a session's master or participants change. The callbacks are
 * synchronized, so the tables change under this object's lock.
 */
package mellatix.tango.example;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.BrowserWindow;

import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.messages.*;
import mellatix.tango.structures.ControlApplication;
import mellatix.tango.structures.LocalBase;

/**
 * Example host: plays the browser that loads the plug-in and the page's control applet.
 * It logs in, starts a new session (or asks to join session sid), starts the command line for
 * it (the plug-in appends aid, sid, type and its local port), answers its applications'
 * requests, prints what the plug-in hands it, and logs out at the end of its standard input.
 * <pre>
 * ExampleHost serverHost serverPort user password new commandLine
 * ExampleHost serverHost serverPort user password join sid commandLine
 * </pre>
 */
public class ExampleHost implements ControlAppletBaseInterf {
    /**
     * Prefix of every printed line.
     */
    private static final String CL = "ExampleHost";
    /** application type of the example's sessions */
    private static final int AT = 1;

    /**
     * Returned to the plug-in by getJSWindow.
     */
    private BrowserWindow window = new BrowserWindow("tango");
    private ControlApplication ca;
    private String user;
    private int uid;
    private int joinSid;
    private String cmd;
    private boolean online = true;
    /** uid -> name, sid -> Vector of participants' uids, sid -> master's uid */
    private Hashtable names = new Hashtable();
    private Hashtable sessions = new Hashtable();
    private Hashtable masters = new Hashtable();
    /** aid -> sid of the applications started here */
    private Hashtable apps = new Hashtable();

    public static void main(String[] args) throws Exception {
        // n is the index where the command line starts. For example, "h 4000 ann pw join 12 java
        // X" gives n = 6, joinSid = 12 and cmd "java X".
        int n = (args.length > 4 && args[4].equals("join")) ? 6 : 5;
        // Requires at least one command-line word after the mode, and args[4] must be new or join.
        if (args.length <= n || !(args[4].equals("new") || n == 6)) {
            System.err.println("usage: " + CL + " serverHost serverPort user password"
                    + " (new | join sid) commandLine");
            System.exit(2);
        }
        ExampleHost h = new ExampleHost();
        // For "new", 0 is passed as the sid in the JoinMessage.
        h.joinSid = (n == 6) ? Integer.parseInt(args[5]) : 0;
        // The remaining arguments are joined with single spaces into one command line.
        h.cmd = args[n];
        for (int i = n + 1; i < args.length; i++)
            h.cmd += " " + args[i];

        // The native library is loaded before LocalBase is used.
        System.loadLibrary("tangoplugin");
        LocalBase lb = LocalBase.getLocalBase();
        lb.init();
        lb.connect();
        // The ControlApplication returned here is used for every later send, so it must exist
        // before the connection is opened.
        h.ca = lb.reg.registerControlApplet(h);
        try {
            h.ca.openConnection(args[0], Integer.parseInt(args[1]));
            h.ca.sendCABToCS(new LoginMessage(args[2], args[3])); // fails if no connection opened
        } catch (Exception e) {
            System.out.println(CL + ": cannot reach the server: " + e);
            System.exit(1);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Input is discarded; only its end matters, because it triggers logout.
        while (in.readLine() != null)
            ;
        try {
            lb.destroy(); // ControlApplication.terminated() -> CentralServer.logout() sends LOGOUT
        } catch (RuntimeException e) {
            System.out.println(CL + ": logout failed: " + e); // the connection was lost before
        }
        Thread.sleep(500); // lets LOGOUT go out
        System.exit(0);
    }

    public synchronized void receiveServer(Message m) {
        System.out.println(CL + ": server: " + m);
        switch (m.getType()) {
        // uid 0 means the login was refused. Any other uid leads to a join request with type AT
        // and joinSid.
        case 12:
            LogaccMessage l = (LogaccMessage) m;
            uid = l.getUID();
            user = l.getName();
            if (uid == 0)
                System.out.println(CL + ": login refused: " + l.getPriv());
            else
                ca.sendCABToCS(new JoinMessage(AT, joinSid));
            break;
        case 1:
            CommandMessage c = (CommandMessage) m;
            System.out.println(CL + ": session " + c.getSID() + ": starting application "
                    + c.getAID());
            // The aid is stored before the application starts, so its first requests to receiveApp
            // already find their session.
            apps.put(new Integer(c.getAID()), new Integer(c.getSID()));
            ca.startApplication(cmd, c.getAID(), c.getSID(), c.getAT());
            break;
        case 15: // only the session's master is asked; any answer but 29 accepts
            JaskMessage j = (JaskMessage) m;
            // Answers with value 1, which by the comment above accepts.
            ca.sendCABToCS(new JansMessage(j.getAT(), j.getSID(), j.getUID(), 1));
            break;
        case 7:
            SupdMessage s = (SupdMessage) m;
            Integer sid = new Integer(s.getSID());
            Integer u = new Integer(s.getUID());
            // Subtype 23 adds a participant and pushes code 5, subtype 24 removes one (with uid 0
            // it drops the whole session), subtype 25 records the master and pushes code 1, and
            // subtype 27 removes the uid from every session.
            switch (s.getWhat()) {
            case 23:
                names.put(u, s.getInfo());
                participants(sid).addElement(u);
                tell(sid, 5);
                break;
            case 24:
                if (s.getUID() == 0) {
                    System.out.println(CL + ": session " + sid + " closed");
                    // A later participants(sid) call would recreate an empty list for this sid.
                    sessions.remove(sid);
                    masters.remove(sid);
                } else if (participants(sid).removeElement(u))
                    tell(sid, 5);
                break;
            case 25:
                names.put(u, s.getInfo());
                masters.put(sid, u);
                tell(sid, 1);
                break;
            case 27:
                // The loop reuses sid for each session key. tell is called only when the uid was
                // actually listed there.
                for (Enumeration e = sessions.keys(); e.hasMoreElements();) {
                    sid = (Integer) e.nextElement();
                    if (participants(sid).removeElement(u))
                        tell(sid, 5);
                }
                break;
            }
        }
    }

    /**
     * Creates and stores an empty list on first use, so callers never get null.
     */
    private Vector participants(Integer sid) {
        Vector v = (Vector) sessions.get(sid);
        if (v == null)
            sessions.put(sid, v = new Vector());
        return v;
    }

    private String name(Object uid) {
        // Returns "" for a null or unknown uid, so answers never write null.
        String n = (uid == null) ? null : (String) names.get(uid);
        return (n == null) ? "" : n;
    }

    /** the answer to request code for an application of session sid, or null */
    private byte[] answer(Integer sid, int code) {
        // The reply starts with the request code. Code 1 adds one byte: 10 if this user is the
        // master, else 0. Codes 2 and 3 add a name. Code 5 adds each name prefixed with its
        // length, and code 125 adds each uid as an int followed by the name in writeUTF form. For
        // example, participants [4 → ann] with code 5 give {5, 3, 'a', 'n', 'n'}. Any other code
        // gives null.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        Vector p = participants(sid);
        Integer master = (Integer) masters.get(sid);
        try {
            d.writeByte(code);
            if (code == 1)
                d.writeByte((master != null && master.intValue() == uid) ? 10 : 0);
            else if (code == 2)
                d.writeBytes(user);
            else if (code == 3)
                d.writeBytes(name(master));
            else if (code == 5 || code == 125)
                for (int i = 0; i < p.size(); i++) {
                    String n = name(p.elementAt(i));
                    if (code == 5) {
                        d.writeByte(n.length());
                        d.writeBytes(n);
                    } else {
                        d.writeInt(((Integer) p.elementAt(i)).intValue());
                        d.writeUTF(n);
                    }
                }
            else
                return null;
        } catch (IOException e) {
            return null;
        }
        return b.toByteArray();
    }

    /** pushes the answer to code to the applications of session sid */
    private void tell(Integer sid, int code) {
        // Each application started for this session receives its own freshly built answer.
        for (Enumeration e = apps.keys(); e.hasMoreElements();) {
            Integer aid = (Integer) e.nextElement();
            if (apps.get(aid).equals(sid))
                ca.sendCABToApp(aid.intValue(), new CAppAnswerEventMessage(answer(sid, code)));
        }
    }

    public synchronized void receiveApp(int aid, AppEventMessage m) {
        // The first data byte is the request code.
        int code = m.getData()[0];
        System.out.println(CL + ": application " + aid + ": request " + code);
        // An aid not started here has no session and gets no answer. A null from answer also sends
        // nothing.
        Integer sid = (Integer) apps.get(new Integer(aid));
        byte[] a = (sid == null) ? null : answer(sid, code);
        if (a != null)
            ca.sendCABToApp(aid, new CAppAnswerEventMessage(a));
    }

    /**
     * Only logs; apps is filled from the command messages instead.
     */
    public synchronized void addApplication(int aid, int sid, int at) {
        System.out.println(CL + ": application " + aid + " of session " + sid + " registered");
    }

    public synchronized void removeApplication(int aid) {
        System.out.println(CL + ": application " + aid + " removed");
        // FinishMessage is sent only while online. Error 43 clears online, which turns these sends
        // off.
        apps.remove(new Integer(aid));
        if (online)
            ca.sendCABToCS(new FinishMessage(aid));
    }

    public synchronized void error(int errcode) {
        System.out.println(CL + ": error " + errcode);
        // After error 43, removeApplication stops sending FinishMessage.
        if (errcode == 43)
            online = false;
    }

    public Object getJSWindow() {
        return window;
    }

    public String getDefaultContent(String frameName) {
        // Every frame gets about:blank as its default content.
        return "about:blank";
    }
}
