package mellatix.tango;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.AppletHandle;

/**
 * the implementation of a TLAgent, that links a TLConnectionLowLevel to the 
 * Java Script running in the client
 */
public final class TLAgentScript implements TLAgent, AppletBaseInterf,
                                            TLAgentASType
{
    private static final String CL="TLAgentScript";

    /**
     * the Java Script object running in the client, which was passed via
     * constructor.
     */
    private JSObject script;
    /** the AppletHandle handle to the Java Demon */
    private AppletHandle handle;
    /** the listener currently installed */
    private TLListener lowlList;
    /** true if it is in a frame, false if not */
    private boolean inFrame=false; //default is no frame

    /**
     * Constructs a TLAgent for a Java Script that runs inside a Web page
     * context.
     * The Java Script must start the applet with a parameter to access to the
     * Java Script in which the applet is embedded in.
     * @param script the Java Script object
     * @exception TangoException if Tango demon was not found.
     *                           Reasons: not in Netscape or not running
     */
    public TLAgentScript(JSObject script) throws TangoException
    {
	super();
	if (script==null) throw new IllegalArgumentException("null script");
	//init TangoLight Applet to this Java Script -> gets and registers only
	//once a handle to the global demon
	this.script=script;
	try {
	    handle=TLAgentApplet.register(this,this.script,this);
	}
	catch (UnsatisfiedLinkError ex) {
	    throw new TangoException("Not in Netscape");
	}
	catch (NoClassDefFoundError ex) {
	    throw new TangoException("Not in Netscape");
	}
	catch (TangoException ex) {
	    throw ex;
	}
	if (handle==null) {
	    throw new TangoException("Tango demon not found");
	}
    }
	
    /**
     * exit the agent: put the applet handle back to the globale demon and
     * set it to null.
     * pre-condition: there should <em> not </em> be a listener 
     */
    public void exit()
    {
	handle.remove();
	handle=null;
    }

    /**
     * install a listener to this agent
     */

    public void add(TLListener lowlList)
    {
	this.lowlList=lowlList;
    }
    
    /**
     * send a message with this agent
     * deliver an AppEventMessage from an applet(agent) to its ConnectionLowLevel
     * @param m the message to send
     */
    public final void send(AppEventMessage m)
    {
	handle.sendAppToOther(m);
    }

    /**
     * send a message (excluded targets)
     * deliver an AppEventMessage from an applet(agent) to its ConnectionLowLevel
     * @param ids excluted targets
     * @param m the message to send
     */
    public void send(int [] ids,AppEventMessage m)
    {
	handle.sendAppToOther(ids,m);
    }
	
    /**
     *  receive a message
     * @param m the message that was received
     **/
    public void receive(AppEventMessage m)
    {
	if (lowlList!=null) lowlList.receive(m);
	//if non, the agent does nothing
    }
	
    // ================= AppletBaseInterf ======================
    public Object getJSWindow()
    {
	System.out.println("TLAgentScript.getJSWindow()");
	JSObject topWindow=script;
	if (!inFrame) {
	    topWindow=(JSObject)script.getMember("top");
	}
	return topWindow;
    }

    /**
     * set if this java agent script uses a frame or not (default is no frame)
     * can used to use the right Java script window handle later on
     * @param inFrame true if script runs in frame
     */
    public void setInFrame(boolean inFrame)
    {
	this.inFrame=inFrame;
    }

    public String toString()
    {
	return "TLAgentScript[s="+script+",inF="+inFrame+",h="+handle+"]";
    }
}
