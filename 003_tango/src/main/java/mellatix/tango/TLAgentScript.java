package mellatix.tango;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.AppletHandle;

/** implements TLAgent for JS scripts. */
public final class TLAgentScript implements TLAgent, AppletBaseInterf, TLAgentASType {
	
	private final static String CL = "TLAgentScript";
	
		/** if is in browser frame. */
		private boolean inFrame = false;
		
		/** the script window reference. */
		private JSObject script;
		
		/** tango handle. */
		private AppletHandle handle;
		
		/** lower level agent. */
		private TLListener lowlList;
		
		/** C'tor. */
		public TLAgentScript (JSObject _script) throws TangoException {
			if (_script == null) {
				throw new IllegalArgumentException ("null script");
			}
			script = _script;
			// register to the plugin
			try {
				// Shares the applet's registration; the script object is used as the window, and
				// register() sets inFrame.
				handle = TLAgentApplet.register (this, script, this);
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
			// Call at most once: the handle is nulled after removal and not checked here.
			handle.remove ();
			handle = null;
		}
		
		/** sets the next level in the talkes-agents cain.  */
		public void add (TLListener l) {
			lowlList = l;
		}
		
		/** sends message app -> plugin.  */
		public final void send (AppEventMessage mm) {
			handle.sendAppToOther (mm);
		}

		/** sends message sid's applications -> plugin.  */
		public void send (int[] ids, AppEventMessage mm) {
			handle.sendAppToOther (ids, mm);
		}
		
		/** receives message plugin -> JS on java side. */
		public void receive (AppEventMessage mm) {
			// Delivered on the caller's thread with no queue; dropped if add() has not been
			// called.
			if (lowlList != null) {
				lowlList.receive (mm);
			}
		}
		
		/** returns the JSObject window for this script. */
		public Object getJSWindow () {
			System.out.println (CL+".getJSWindow()");
			JSObject win = script;
			// Same window choice register() made when picking the registration name.
			if (inFrame) {
				return win;
			} else {
				JSObject top_win = (JSObject) win.getMember ("top");
				return top_win;
			}
		}

		/** sets the inFrame. */
		public void setInFrame (boolean f) {
			inFrame = f;
		}
		
		/** overloads Object.  */
		public String toString () {
			return (CL+"[s="+script+",inF="+inFrame+",h="+handle+"]");
		}
}
