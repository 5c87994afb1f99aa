package mellatix.tango.structures;

import java.awt.Frame;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;

/**
 * Class AppletHandle serves to hold information about a local running
 * application in the communication layer.
 */
public abstract class AppletHandle implements Handle, Runnable {

    /**
     * Constant containing the class name for tracing purposes.
     */
    private static final String CL = "AppletHandle";

    /**
     * Reference to the local running application itself.
     */
    protected AppletBaseInterf app;

    /**
     * ApplicationID of the local running application..
     */
    private int AID;

    /**
     * Reference to the LocalApplications object.
     */
    private LocalApplications lapps;

    /**
     * Messages toward the local running application are stored in this queue.
     */
    private MessageQueue q;

    /**
     * True once remove has been called; stops the delivery thread.
     */
    private boolean exit;

    /**
     * Thread, which sends the messages in q to the local running application.
     */
    private Thread th;

    /**
     * Only compared with each other to tell whether finish has already run.
     */
    private static final int OPENED = 39;
    private static final int CLOSED = 37;
    /** Either OPENED or CLOSED; finish only terminates once. */
    private int closeMode;

    /**
     * Constructor. It gets the references to app and to the
     * LocalApplications. The MessageQueue is initialized and th is started.
     * @param app java applet
     * @param aid integer
     * @param lapps la application
     */
    public AppletHandle(AppletBaseInterf app, int aid, LocalApplications lapps) {
        this.app = app;
        AID = aid;
        this.lapps = lapps;
        q = new MessageQueue();
        th = new Thread(this);
        exit = false;
        closeMode = OPENED;
        // The thread starts last, so run sees q, app and exit already set.
        th.start();
    }

    /**
     * Puts a message in the MessageQueue q.
     * @param m message
     */
    public void sendLAToApp(Message m) {
        // Delivery to app happens later on th, not on the caller's thread.
        q.putMessage(m);
    }

    /**
     * Tries to close the local running application.
     */
    public synchronized void finish() {
        // Later calls find CLOSED and skip caTermination, so it runs at most once per handle.
        if (closeMode==OPENED) {
            closeMode=CLOSED;
            caTermination();
        }
    }

    public synchronized void setFocus(){
        if (Const.inNetscape()) {
            // Under Netscape the window is a JSObject; otherwise it must be a Frame, or the cast
            // below throws.
            JSObject top = (JSObject) ((JSObject)app.getJSWindow()).getMember("top");
            if (top == null) {
                Log.out.println("AppletHandlesetFocus(): unable to get reference to \"top\"!", 2);
                return;
            }

            top.eval("focus();");
        } else {
            Frame f = (Frame) app.getJSWindow();

            f.requestFocus();
            f.toFront();
        }
    }


    /**
     * Called by finish at most once, while holding this handle's lock.
     */
    protected abstract void caTermination();

    /**
     * Method, which provides the native application the communication layer
     * forwards an event message.
     * It passes the message together with this AID to the LocalApplications.
     * @param m AppEventMessage
     */
    public void sendAppToOther(AppEventMessage m) {
        lapps.sendAppToOther(AID, m);
    }

    /**
     * Method, which provides the native application the communication layer
     * forwards an event message that has to broadcasted to a subset of
     * applications.
     * @param m AppEventMessage
     * @param aids Application IDs
     */
    public void sendAppToOther(int aids[], AppEventMessage m) {
        lapps.sendAppToOther(AID, aids, m);
    }

    /**
     * Removes the reference to the local running application in the
     * LocalApplications.
     */
    public synchronized void remove() {
        // Setting exit before unblock lets the woken delivery thread see it and leave its loop.
        lapps.terminated(AID);
        exit = true;
        q.unblock();
    }

    /**
     * This is the runnable method.
     */
    public void run() {
        while (!exit) {
            Message m = q.getMessage();
            // Rechecking exit under the same lock as remove means no receive starts once remove
            // has returned; a message fetched meanwhile is dropped.
            synchronized (this) {
                if (!exit) {
                    // Messages queued for the application must be AppEventMessages.
                    AppEventMessage em = (AppEventMessage) m;
                    app.receive(em);
                }
            }
        }
        // Runs on th after the loop; afterwards the handle holds no queue or application
        // reference.
        shutdown();
    }

    private void shutdown() {
        q.clear();
        q = null;
        app = null;
        lapps = null;
        th = null;
    }

    /**
     * Method to print out the status and reference to the application.
     * @return String
     */
    public String toString() {
        return "AppletHandle[aid=" + AID + "]";
    }
}
