package mellatix.tango;

import java.applet.Applet;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.AppletHandle;
import mellatix.tango.structures.LocalBase;

/**
 * An interface between the Tango system and an applet being attached to the
 * Tango system.
 * 
 * If you want your applet to become a part of a Tango collaborative session,
 * you need to instantiate the TAgent class passing an instance of this class
 * as an argument.
 * 
 * @see mellatix.tango.TAgent
 */
public final class TLAgentApplet implements TLAgent, AppletBaseInterf {

    private final static String CL="TLAgentApplet";
    
    /**
     * Is this applet in a frame?
     */
    private boolean inFrame=false;
	
    /**
     * The JSWindow corresponding to the applet that this agent must
     * send messages to.
     */
    private JSObject window;
    
    /**
     * The session ID corresponding to this dyad.
     */
    private int sessionId=-1;
    
    /**
     * The AppletHandle connecting the linked applet.
     */
    private AppletHandle handle;
    
    /**
     * Message handler that gets a message from a browser and
     * passes it to the listener.
     */
    private AemMsgHandler aemMsgHandler;
    private QueueHandler msgQueue;
    
    /**
     * Unframed applets register without pre, framed ones with it. A null handle, a missing library
     * or class, or any other failure becomes a TangoException. A TangoException is passed on
     * unchanged.
     */
    private static AppletHandle register(AppletBaseInterf ab, RegParam r)
	throws TangoException
    {
	try {
	    AppletHandle ah;
	    
	    if(!r.inf)
		ah=LocalBase.getLocalBase().reg.registerApplet(ab, r.aid, r.sid,
							       r.at);
	    else
		ah=LocalBase.getLocalBase().reg.registerFrameApplet(ab, r.aid, r.sid,
								    r.at, r.pre);
	    if(ah==null)
		throw new TangoException(CL + ": registration failed: Registrar");
		
	    return ah;
	} catch(UnsatisfiedLinkError e) {
	    throw new TangoException(CL + ": missing library: "
				     + e.getMessage());
	} catch(NoClassDefFoundError e) {
	    throw new TangoException(CL + ": missing classes: "
				     + e.getMessage());
	} catch(TangoException e) {
	    throw e;
	} catch(Exception e) {
	    e.printStackTrace();
	    throw new TangoException(CL + ": registration failed: "
				     + e.getMessage());
	}
    }

    /**
     * The queue thread is not started here. setTLListener starts it once a listener exists.
     */
    private void init(RegParam rp) throws TangoException {
	sessionId=rp.sid;
	inFrame=rp.inf;

	String tName=CL + "[" + getSessionId() + "].msgQueue";
	aemMsgHandler=new AemMsgHandler();

	msgQueue=new QueueHandler(tName, aemMsgHandler);

	// Registration comes last because a registered applet can receive messages, and receive()
	// needs msgQueue.
	handle=register(this, rp);
    }

    /**
     * Instantiate this interface to the Tango system.
     * @param a the java applet
     *
     * @throws IllegalArgumentException if the given applet is null
     * @throws TangoException if the applet is not a tango-related applet or
     *  failed to access the page/frame which holds this applet.
     *  Are the necesasry privileges granted?
     */
    public TLAgentApplet(Applet a) throws TangoException {
	if(a==null)
	    throw new IllegalArgumentException(CL + ": null applet");

	window=JSObject.getWindow(a);

	init(new RegParam(window));
    }
    
    /**
     * Instantiate this interface to the Tango system
     * @param jsw the JSWindow 
     *
     * @throws TangoException if the given jswindow is not a tango applet"s window
     */
    public TLAgentApplet(JSObject jsw) throws TangoException {
	if(jsw==null)
	    throw new IllegalArgumentException(CL + ": null window");

	window=jsw;

	init(new RegParam(window));
    }

    public TLAgentApplet(JSObject jsw, String pre, int aid, int sid, int rt)
	throws TangoException
    {
	if(jsw==null)
	    throw new IllegalArgumentException(CL + ": null window");

	window=jsw;
	
	// -1 is the unset value of the RegParam id fields. A null pre marks an applet that is not
	// framed.
	if(aid==-1 || sid==-1 || rt==-1)
	    throw new IllegalArgumentException(CL + ": uninited reg param");

	init(new RegParam(pre, aid, sid, rt));
    }

    /**
     * Exit the tango-related operation.
     * All listeners operation will stop or go into passive mode,
     * all the references will be gc:ed.
     * 
     * Don't try to send anything after <CODE>exit()</CODE>ing.
     */
    public void exit() {
	if(handle!=null) {
	    handle.remove();
	    // Clearing the handle keeps a second exit() from removing the registration again.
	    handle=null;
	}

	msgQueue.stop();
    }

    /**
     * Set the TLListener of this interface. This method must be 
     * called in order for this TLAgent to become fully functional.
     * Otherwise, only sending capabilities are available.
     */
    public void setTLListener(TLListener _tl) {
	aemMsgHandler.setListener(_tl);
	// A repeated call only swaps the listener and does not start a second thread.
	if(!msgQueue.isRunning())
	    new Thread(msgQueue, msgQueue.getName()).start();
    }
    
    /**
     * An internal method: this TLAgent deals with internal and low-level
     * communication details.
     * 
     * This is a convenience method: you'd like to use <CODE>TAgent</CODE>'s
     * <CODE>send()</CODE>s 
     * 
     * @see mellatix.tango.TAgent
     */
    public final void send(AppEventMessage m) {
	handle.sendAppToOther(m); 
    }
    
    /**
     * Another internal method: send a message only to selected receivers.
     * <CODE>TAgent</CODE>'s selective send()s are recommended.
     */
    public void send(int[] uids, AppEventMessage m) {
	handle.sendAppToOther(uids, m);
    }

    /**
     * <CODE>AppletBaseInterf</CODE> method:
     * receiving a messege from elsewhere, let's handle it!
     */
    public void receive(AppEventMessage m) {
	msgQueue.add(m); // msgs within TLAgent
    }

    /**
     * This TAgent's JSWindow (if running from a browser).
     */
    public Object getJSWindow() {
	// Framed applets return their own window. Others return the top window.
	if(inFrame)
	    return window;
	
	return (JSObject)window.getMember("top");
    }

    /** 
     * This Tango's linked browser ID.
     */
    public int getSessionId() {
	return sessionId;
    }
    
    public String toString() {
	return CL + "[sid=" + getSessionId()
	    + ",w=Window@" + window.hashCode()
	    + ",inF=" + inFrame
	    + ",h=" + handle + "]";
    }
}
