package mellatix.tango.structures;

import java.io.IOException;
import java.util.Hashtable;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.interfaces.PureJavaInterface;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;

/**
 * 
 * Class ControlApplication
 * <p>
 * Holder of the relations and information about the applications in one
 * session. Works as an interface to all data that any application may need and
 * serves as a holder of references to all other structures. All data are called
 * from this object (after obtaining the reference to the object from the Control
 * Applet Base).
 */
public class ControlApplication implements Runnable {
   static final private String CL = "ControlApplication";

   /**
    *  Controls interchange between LocalApplications and Applet
    */
   private ControlAppletBaseInterf cab;

   /**
    * Applications in sessions
    */
   private LocalApplications apps;

   /**
    * reference to Registrar
    */
   private Registrar reg;

   /**
    * reference to non-applet structures
    */
   private LocalBase lb;

   /**
    * Class for communication with central server
    */
   private CentralServer cs;
   /**
    * Thread for data receiving in ControlApplication
    */
   private Thread th;

   private MessageQueue q;

   private int init_status;

   /**
    * type of ending
    */
   private int endMode;

   /**
    * Stop criterion for "run" function
    */
   private boolean noexit;

   /**
    * Frames added by applications (for switching between frames)
    */
   private Hashtable frames;

   /**
    * Constructor
    */
   public ControlApplication() {
      lb = null;
      cs = null;
      cab = null;
      apps = null;
      reg = null;
      th = null;
      noexit = true;
      // The queue is created here, before init starts the reader thread, so sendLAToCAB and
      // sendCSToCAB always have a queue to put into.
      q = new MessageQueue();
      // endMode 39 is the only value in which logout, terminated and errorServer act; with any
      // other value they skip their shutdown or error steps.
      endMode = 39;
      init_status = 52;
      frames = new Hashtable();
   }

   /**
    * Sets a given main Java Control Applet Base instance (from Java part) to
    * which all the messages are transmitted Should be called as the first
    * function before applet can start working (following the lifecycle of LA
    * functions)
    */
   public void init(ControlAppletBaseInterf cab) {
      this.cab = cab;
      // cab is set before the thread starts because run hands every message it takes to cab.
      th = new Thread(this);
      th.start();
   }

   /**
    * Obtains the LA and CS structure references (from a Java part which obtains
    * them from JavaScript/localBase)
    */
   public void initAssociations(LocalBase lb, CentralServer cs, LocalApplications apps,
         Registrar reg) {
      this.lb = lb;
      this.cs = cs;
      this.apps = apps;
      this.reg = reg;
   }

   /**
    * Sends a message to Central Server (from applications and TP)
    */
   public void sendCABToCS(Message msg) {
      cs.sendCAToCS(msg);
   }

   /**
    * Sends a message to an application
    */
   public void sendCABToApp(int aid, Message msg) {
      // msg must be an AppEventMessage; any other Message type throws ClassCastException here.
      AppEventMessage aempar = (AppEventMessage) msg;
      apps.sendCAToApp(aid, aempar);
   }

   /**
    * Sends a message to an applet
    */
   public void sendLAToCAB(int aid, AppEventMessage msg) {
      // Only the data of msg is kept. run later wraps it in a new AppEventMessage of type 30, or
      // passes it to receiveServer when aid is -7.
      EventMessage ev_par = new EventMessage(aid, msg.getData());
      q.putMessage(ev_par);
   }

   /**
    * Removes an application from GUI structures
    */
   public void removeApplication(int aid) {
      cab.removeApplication(aid);
   }

   /**
    * Establishes an applet in a new window
    */
   public synchronized void startApplet(String name, int aid, int gid, int sid, String height, String width, String x, String y) {
      // The window name is built from the three ids, e.g. aid 5, gid 2, sid 9 gives "win5_2_9", so
      // the same triple always yields the same name.
      String win_name = new String("win" + aid + "_" + gid + "_" + sid);
      String OpenString = new String("toolbar=no,location=no,directories=no,status=no,menubar=no,resizable=no,scrollbars=no,width=" + width + ",height=" + height + ",screenX=" + x + ",screenY=" + y);
      Object[] args = new Object[3];
      args[0] = name;
      args[1] = win_name;
      args[2] = OpenString;
      // Inside Netscape the window is opened through JavaScript on the top window. Elsewhere
      // PureJavaInterface starts the applet under the same window name.
      if (Const.inNetscape()) {
         JSObject jso = (JSObject) cab.getJSWindow();
         if (jso == null) {
            Log.err.println("ControlApplication.startApplet(): unable to get reference to frame",2);
            return;
         }
         jso = (JSObject) jso.getMember("top");
         if (jso == null) {
            Log.out.println("ControlApplication.startApplet(): unable to get reference to top window",2);
            return;
         }
         JSObject obj = (JSObject) jso.call("open", args);
      } else {
         PureJavaInterface.getPureJavaInterface().startApplet(
             name.toString(), win_name);
      }
   }

   /**
    * Starts an applet in one of the frames of an outer document
    */
   public synchronized void startAppletInFrame(String name, int aid, int gid,
         int sid, String frame_name) {
      String win_name = new String("win" + aid + "_" + gid + "_" + sid);

      Object[] args = new Object[3];
      Log.out.println("ControlApplication: frame " + frame_name, 2);
      Log.out.println("ControlApplication: temporary frame " + win_name, 2);
      JSObject outer = null;

      // The frame's window object is looked up through top only the first time and is cached in
      // frames under frame_name. Later calls reuse the cached JSObject.
      if (!frames.containsKey(frame_name)) {
         Log.out.println("ControlApplication: frame added", 2);
         JSObject jso = (JSObject) cab.getJSWindow();
         outer = (JSObject) jso.getMember("top");
         outer = (JSObject) outer.getMember(frame_name);
         outer = (JSObject) outer.getMember("window");
         frames.put(frame_name, outer);
         outer.setMember("name", win_name);
      } else {
         Log.out.println("ControlApplication: frame retrieved", 2);
         outer = (JSObject) frames.get(frame_name);
      }
      // The frame is renamed to win_name on every call, so window.open with win_name as its target
      // loads into this frame instead of opening a new window.
      outer.setMember("name", win_name);
      String currName = (String) outer.getMember("name");
      Log.out.println("ControlApplication: frame name retrieved once again "
            + currName, 2);
      args[0] = name;
      args[1] = win_name;
      // A null third argument passes no feature string to window.open.
      args[2] = null;
      Log.out.println("ARGS: " + (String) args[0] + " " + (String) args[1], 2);
      JSObject obj = (JSObject) outer.call("open", args);
      Log.out.println("ControlApplication: applet running", 2);
   }

   /**
    * Starts application by calling a native function of lb
    * (or through the pure Java interface outside Netscape)
    */
   public void startApplication(String name, int aid, int sid, int gid) {
      if (Const.inNetscape()) {
         // The registrar's local port is passed on only in the Netscape path.
         lb.startApplication(name, aid, sid, gid, reg.getLocalPort());
      } else {
         PureJavaInterface.getPureJavaInterface().startApplication(
               name, aid, sid, gid);
      }
   }

   /**
    * Retrieves the default content for frame name frame_name
    */
   public String getDefaultContent(String frame_name) {
      return cab.getDefaultContent(frame_name);
   }

   /**
    * Adds a new application to the session (user added an application)
    * by passing it to the Control Applet Base.
    */
   public void addApplication(int aid, int gid, int uid) {
      cab.addApplication(aid, gid, uid);
   }

   /**
    * Sets the focus to a given application
    */
   public void setFocus(int aid) {
      apps.setFocus(aid);
   }

   /**
    * Asks the local applications to finish a particular application
    */
   public void finish(int aid) {
      apps.finish(aid);
   }

   /**
    * Checks if the application exists
    */
   public boolean appExists(int aid) {
      return apps.appInSession(aid);
   }

   /**
    * TP wants to login
    */
   public void openConnection(String shost, int port) throws IOException {
      Log.out.println("openConnection: " + shost + " " + port, 2);
      // Setting endMode back to 39 makes errorServer handle failures of this new connection.
      endMode = 39;
      cs.openConnection(shost, port);
   }

   public void errorServer(int errcode) {
      Log.out.println("ControlApplication.errorServer(" + errcode + ")", 2);
      // Errors are acted on only while endMode is 39. After a logout, a termination or an earlier
      // error, they are only logged as a closed connection.
      if (endMode == 39) {
         switch (errcode) {
         case 36:
            Log.out
                  .println(
                        "ControlApplication.errorServer("
                              + errcode
                              + "): unable to connect",
                              2);
            // An error while connecting only records errcode in init_status. Unlike a broken
            // connection, it neither notifies cab nor resets.
            endMode = 42;
            init_status = errcode;
            break;
         case 43:
            Log.out.println("ControlApplication.errorServer(" + errcode
                  + "): broken connection!", 2);
            endMode = 42;
            cab.error(errcode);
            reset();
            break;
         }
      } else
         Log
               .out
               .println("ControlApplication.errorServer(" + errcode
                     + "): closed connection", 2);
   }

   /**
    * reset environment
    */
   private void reset() {
      // Finishes all applications and empties the queue, then sets endMode back to 39 so a later
      // connection and its errors are handled again.
      apps.finishAll();
      q.clear();
      endMode = 39;
   }

   public void errorApplication(int errcode) {
   }

   public void errorRegistrar(int errcode) {
   }

   public void errorLocalBase(int errcode) {
      Log.out.println("ControlApplication.errorLocalBase(" + errcode + ")", 2);
   }

   /**
    * Logout by user from application by termination of applet
    */
   public void logout() {
      try {
         // Only the first of logout and terminated runs the shutdown, because the first one moves
         // endMode away from 39. Exceptions are swallowed so that quit below still runs outside
         // Netscape.
         if (endMode == 39) {
            Log.out.println("ControlApplication.logout()", 2);
            endMode = 41;
            apps.finishAll();
            apps.end();
            reg.end();
            // noexit is cleared before q.unblock() so the loop in run sees false once getMessage
            // returns.
            noexit = false;
            q.unblock();
         }
      } catch (Exception e) {
      }
      if (!Const.inNetscape()) {
         PureJavaInterface.getPureJavaInterface().quit();
      }
   }

   /**
    * Clean-up after applet has been terminated
    */
   public void terminated() {
      if (endMode == 39) {
         endMode = 40;
         // The central server is told about the logout before the applications are finished.
         emergLogout();
         apps.finishAll();
         apps.end();
         reg.end();
         noexit = false;
         q.unblock();
      }
      if (!Const.inNetscape()) {
         PureJavaInterface.getPureJavaInterface().quit();
      }
   }
   /**
    * end all
    */
   private void endAll() {
      // Runs on the reader thread after the loop ends. From then on every method that uses cs,
      // apps, reg, cab or q fails.
      cs = null;
      apps = null;
      reg = null;
      lb = null;
      cab = null;
      q.clear();
      frames.clear();
      q = null;
      th = null;
   }
   /**
    * emergency logout --> notify central
    */
   private void emergLogout() {
      cs.logout();
   }

   /** 
    * Sends a message to CAB (from CentralServer)
    */
   public void sendCSToCAB(Message mes) {
      q.putMessage(mes);
   }

   /**
    * Main loop of thread ControlApplication
    */
   public void run() {
      while (noexit) {
         Message mes = q.getMessage();
         // unblocked by logout or terminated: nothing more goes to cab
         if (!noexit)
            break;
         // A message of type 3 must be an EventMessage because of the cast below. All other types
         // go to receiveServer unchanged.
         if (mes.getType() != 3) {
            cab.receiveServer(mes);
         } else {
            EventMessage emes = (EventMessage) mes;
            int aid = emes.getAID();
            // aid -7 marks events addressed to the server side of the applet
            if (aid != -7) {
               AppEventMessage mea = new AppEventMessage(30,
                     emes.getData());
               cab.receiveApp(aid, mea);
            } else {
               cab.receiveServer(mes);
            }
         }
      }
      // Reached only after logout or terminated has cleared noexit.
      endAll();
   }

   public String toString() {
      return CL;
   }

}
