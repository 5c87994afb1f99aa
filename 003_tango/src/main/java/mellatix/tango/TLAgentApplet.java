package mellatix.tango;

import java.applet.Applet;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.AppletHandle;
import mellatix.tango.structures.LocalBase;

/** implements TLAgent for applets. */
public final class TLAgentApplet implements TLAgent, AppletBaseInterf, TLAgentASType {
	
	private final static String CL = "TLAgentApplet";
	
		/** if is in browser frame. */
		private boolean inFrame = false;
		
		/** the applet reference. */
		private Applet applet;
		
		/** tango handle. */
		private AppletHandle handle;
		
		/** lower level agent. */
		private TLListener lowlList;
		
		/** aem messages handler. */
		private AemMsgHandler aemMsgHandler;
		
		/** tango messages handler. */
		private QueueHandler msgQueue;
		
		/** C'tor. */
		public TLAgentApplet (Applet _applet) throws TangoException {
			if (_applet == null) {
				throw new IllegalArgumentException ("null applet");
			}
			applet = _applet;
			String qName = "TLAgentApplet["+this+"].msgQueue";
			// The handler and queue are built before registering, so receive() already has a queue
			// once the plugin knows this agent.
			aemMsgHandler = new AemMsgHandler();
			// first await for aem
			msgQueue = new QueueHandler (qName, aemMsgHandler);
			// then register to the plugin
			try {
				// Both link errors mean the netscape classes are unusable here; a null handle
				// means register() logged a failure and gave up.
				handle = register (this, JSObject.getWindow(applet), this);
			} catch (UnsatisfiedLinkError e) {
				throw new TangoException ("Not in Netscape");
			} catch (NoClassDefFoundError e) {
				throw new TangoException ("Not in Netscape");
			} catch (TangoException e) {
				throw e;
			}
			if (handle == null) {
				throw new TangoException ("Tango demon not found");
			}
		}
		
		/** releases all resources.  */
		public void exit () {
			if (handle != null) {
				handle.remove ();
				// Nulling the handle keeps a second exit() from removing it again.
				handle = null;
			}
			msgQueue.stop ();
		}
		
		/** sets the next level in the talkes-agents cain.  */
		public void add (TLListener l) {
			lowlList = l;
			aemMsgHandler.setListener (l);
			// enable to receives
			if (!msgQueue.isRunning()) {
				// The queue thread is started on the first add() only; later calls just swap the
				// listener. Until then received messages stay queued.
				new Thread (msgQueue, msgQueue.getName()).start ();
			}			
		}
		
		/** sends message app -&gt; plugin.  */
		public final void send (AppEventMessage mm) {
			handle.sendAppToOther (mm);
		}

		/** sends message sid's app -&gt; plugin.  */
		public void send (int[] sids, AppEventMessage mm) {
			handle.sendAppToOther (sids, mm);
		}
		
		/** receives message plugin -&gt; app. */
		public void receive (AppEventMessage mm) {
			System.out.println (CL+".receive("+mm+")");
			// Only queued here; the listener is called from the queue's own thread.
			msgQueue.add (mm);
		}
		
		/** returns the JSObject parent window for this applet.  */
		public Object getJSWindow () {
			try {
				JSObject win = JSObject.getWindow (applet);
				// Returns the same window whose name register() used.
				if (inFrame) {
					return win;
				} else {
					JSObject top_win = (JSObject) win.getMember ("top");
					return top_win;
				}
			} catch (Exception e) {
				e.printStackTrace ();
			}
			return (null);
		}

		/** sets the inFrame. */
		public void setInFrame (boolean f) {
			inFrame = f;
		}
		
		/** shared registration code, used both by TLAgentApplet and TLAgentScript.
		*	Registers under the window's own name when in a frame, otherwise under the top window's name;
		*	the name after its first 3 characters holds aid, sid and app type separated by '_'. */
		static AppletHandle register (AppletBaseInterf ap, JSObject win, TLAgentASType asType) throws TangoException {
			System.out.println (CL+".register()");
			// Requested before any window member is read; both agents go through this path.
			PrivilegeManager.enablePrivilege ("UniversalBrowserAccess");
			JSObject top_win = (JSObject) win.getMember ("top");
			String win_name = (String) win.getMember ("name");
			String top_name = (String) top_win.getMember ("name");
			// A top name starting with "win" means a top-level window, registered under the top
			// name; any other means a frame, registered under its own window name.
			boolean inFr = !(top_name.startsWith("win"));
			String reg_name = (inFr) ? win_name : top_name;
			asType.setInFrame (inFr);
			System.out.println (CL+".register(): winName="+win_name+",topName="+top_name+",inFr="+inFr);
			int aid, sid, at;
			try {
				String name = reg_name;
				// The first 3 characters are skipped. E.g. "win12_3_4" gives aid=12, sid=3, at=4;
				// extra tokens are ignored. A short, null or malformed name throws, is caught
				// below, and yields null.
				StringTokenizer st = new StringTokenizer (name.substring(3),"_");
				aid = Integer.valueOf (st.nextToken()).intValue ();
				sid = Integer.valueOf (st.nextToken()).intValue ();
				at = Integer.valueOf (st.nextToken()).intValue ();
				System.out.println (CL+".register(): aid="+aid+",sid="+sid+",at="+at);
			} catch (Exception e) {
				System.err.println (CL+".register(): corrupted window name!: "+e);
				e.printStackTrace ();
				return (null);
			}
			try {
				// Frame registration also passes the window name, since the ids alone are taken
				// from the frame's name.
				if (inFr) {
					return LocalBase.getLocalBase().reg.
						registerFrameApplet (ap, aid, sid, at, reg_name);
				} else {
					return LocalBase.getLocalBase().reg.
						registerApplet (ap, aid, sid, at);
				}
			} catch (Exception e) {
				System.err.println (CL+".register(): plugin not found!");
				e.printStackTrace ();
			}
			return (null);			
		}
		
		/** overloads Object.  */
		public String toString () {
			return (CL+"[a=Applet@"+applet.hashCode()+",inF="+inFrame+",h="+handle+"]");
		}
}
