/*
 * Reads messages from one connection on its own thread and dispatches each one by numeric type to
 * a DemonProtocol handler, which works with the ThreadOut and CentralServer passed to the
 * constructor. Null messages are skipped, and unknown types are logged. An I/O error reports
 * connectionBrk to the CentralServer and ends the loop. stop() only sets the flag, which is
 * checked before the next receive.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.CommandMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.JansMessage;
import mellatix.tango.messages.JaskMessage;
import mellatix.tango.messages.LogaccMessage;
import mellatix.tango.messages.MansMessage;
import mellatix.tango.messages.MaskMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.RansMessage;
import mellatix.tango.messages.RaskMessage;
import mellatix.tango.messages.SupdMessage;
import mellatix.tango.protocols.DemonProtocol;
import mellatix.tango.structures.CentralServer;
import mellatix.tango.test.Log;

public class DemonThreadIn extends DemonProtocol implements Runnable {
    private static final String CL = "DemonThreadIn";
    private Thread thread;
    private boolean exit;
    private Net net;

    public DemonThreadIn(ThreadOut out, Socket s, CentralServer cs) {
	super(out, cs);
	net = new Net(s);
	thread = new Thread(this);
	exit = false;
        
	thread.start();
    }

    public void run() {
	Message m;
        
	while (!exit) {
	    try {
		m = net.receive();
	    } catch (IOException e) {
		Log.err.println(CL + ": connection closed!",2);
		e.printStackTrace(Log.err);
		m = null;
		// Breaking rather than returning lets control fall through to net.close() after the loop,
		// so the socket is closed on this path too.
		cs.connectionBrk();
		break;
	    }

	    if (m==null) {
		Log.err.println("DemonThreadIn: null message received!",2);
		continue;
	    }
           
	    // Each case casts to the message class that matches its type number, so getType() and the
	    // concrete class must agree or the cast throws ClassCastException.
	    switch(m.getType()) {
	    case 51:
		handlePING((PingMessage)m);
		break;
	    case 12:
		handleLOGACC((LogaccMessage)m);
		break;
		// application management
	    case 5:
		handleRASK((RaskMessage)m);
		break;
	    case 6:
		handleRANS((RansMessage)m);
		break;
	    case 15:
		handleJASK((JaskMessage)m);
		break;
	    case 16:
		handleJANS((JansMessage)m);
		break;
		// master management
	    case 9:
		handleMASK((MaskMessage)m);
		break;
	    case 10:
		handleMANS((MansMessage)m);
		break;
		// status information
	    case 7:
		handleSUPD((SupdMessage)m);
		break;
		// command and event messages
	    case 1:
		handleCOMMAND((CommandMessage)m);
		break;
	    case 3: 
		handleEVENT((EventMessage)m);
		break;
	    default:
		Log.err.println("DemonThreadIn: message " + 
				m.getType() + " not implemented!",2);
	    }
	}

	net.close();
    }

    public void stop() {
	exit = true;
    }
}
