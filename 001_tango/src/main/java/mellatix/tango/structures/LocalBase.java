package mellatix.tango.structures;

import java.util.StringTokenizer;

import netscape.javascript.JSObject;
import netscape.plugin.Plugin;
import netscape.security.PrivilegeManager;

import mellatix.tango.test.Log;

/**
 * 
 * Class LocalBase Medium between Java Control Applet Base and Local
 * Applications Manages all local applications + controls the applet (obtains
 * from registar new applications etc..)
 * <p>
 * Connection to JavaScript is possible (via Java AppletWindow) - so you can
 * communicate with JavaScript run-time environment both ways (work both as
 * Java applet and JavaScript module). Use the Registar for GUI
 */
public class LocalBase extends Plugin {
   static final private String CL = "LocalBase";
   static private String compilationDate = "*Build: Fri Oct  9 14:09:10 EDT 1998*";

   /**
    * Server for communication with a central server
    * 	but here also server of central port for direct IP connection for peer2peer communication
    */
   private String serverHost;

   private int serverPort;

   private int localPort;

   /**
    * 	Application manager for communication with all applets
    */
   private ControlApplication ca;

   /**
    * 	Connection to the WWW - here the access to the registar
    */
   public Registrar reg;

   /**
    * Constructor for LB
    */
   public LocalBase() {
      // The first token is the text between the leading and the trailing '*'.
      StringTokenizer date_time = new StringTokenizer(compilationDate, "*");
      try {
         Log.init(3);
         Log.out.println("LocalBase: TANGO Interactive Plugin, "
               + date_time.nextToken(), 0);
      } catch (Exception e) {
         e.printStackTrace();
      }
      // If the native port lookup returns -1, construction aborts with an Error before any
      // ControlApplication or Registrar is created.
      localPort = getLocalPort();
      if (localPort == -1) {
         throw new Error("localPort=-1");
      }
      ca = new ControlApplication();
      reg = new Registrar(localPort, this, ca);
      // This instance becomes the static singleton, and getLocalBase creates a new one only while
      // none exists.
      localBase = this;
   }

   static public String getPluginVersion() {
      return "1.1";
   }

   public static boolean isAudioAvailable() {
      // With no instance, audio is reported as available. Otherwise only a native result of 1
      // counts as available.
      if (localBase == null)
         return true;
      return (localBase.audioAvailable() == 1 ? true : false);
   }

   static public LocalBase getLocalBase() {
      if (localBase == null)
         localBase = new LocalBase();
      return localBase;
   }

   private static LocalBase localBase = null;

   /**
    * initialization of the plugin
    * @see netscape.plugin.Plugin#init()
    */
   public void init() {
      Log.out.println("LocalBase.init()", 2);
   }

   /**
    * destroy the plugin
    * @see netscape.plugin.Plugin#destroy()
    */
   public void destroy() {
      Log.out.println("LocalBase.destroy()", 2);
      // Shutdown is handed to ControlApplication before the references are dropped.
      ca.terminated();
      ca = null;
      reg = null;
   }

   /**
    * Starts an application through the native plugin code
    */
   public synchronized void startApplication(String commandline, int aid,
         int gid, int uid, int localport) {
      runApplication(commandline, aid, gid, uid, localport);
   }

   /**
    * connect with a server
    */
   public synchronized void connect() {
      Log.out.println("LocalBase.connect()", 2);
      PrivilegeManager.enablePrivilege( "30Capabilities" );
      // Wires the four objects to one another. connect must run before ControlApplication or
      // LocalApplications use cs, apps or reg.
      LocalApplications la = new LocalApplications();
      reg.initAssociations(la);
      CentralServer cs = new CentralServer();
      ca.initAssociations(this, cs, la, reg);
      cs.initAssociations(ca,la);
      la.initAssociations(ca, cs);
 Log.out.println("LocalBase.connect(): end", 2);
   }

   /** 
    * Registers a script with the registrar
    */
   public ScriptHandle addScript(
		  JSObject docobj,
		  String name,
		  String height,
		  String width)
   {
      return reg.registerScript(docobj, name, height, width);
   }
   /**
    * Native methods implemented by the plugin
    */
   private native int runApplication(String commandline, int aid, int gid,
         int uid, int localport);

   private native String getServerHost();

   private native int getServerPort();

   private native int getLocalPort();

   private native int audioAvailable();
   
}
