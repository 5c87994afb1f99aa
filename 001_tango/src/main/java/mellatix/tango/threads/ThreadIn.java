/*
 * Serves one client connection: the constructor builds the Net, starts the reader thread and
 * registers the connection with the UserRegistry. run() receives messages and dispatches each one
 * by type number to a ServerProtocol handler. After a login that leaves UID nonzero, the user is
 * also added to the registry under that UID. A logout message, a broken connection or stop()
 * removes the user, clears UID and shuts the outgoing thread and the socket.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.FinishMessage;
import mellatix.tango.messages.GroupEventMessage;
import mellatix.tango.messages.JansMessage;
import mellatix.tango.messages.JoinMessage;
import mellatix.tango.messages.LoginMessage;
import mellatix.tango.messages.LogoutMessage;
import mellatix.tango.messages.MansMessage;
import mellatix.tango.messages.MasterMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.RansMessage;
import mellatix.tango.messages.RjoinMessage;
import mellatix.tango.messages.StartedMessage;
import mellatix.tango.protocols.ServerProtocol;
import mellatix.tango.structures.UserRegistry;
import mellatix.tango.test.Log;

public class ThreadIn extends ServerProtocol implements Runnable {
    private static final String CL = "ThreadIn";
    private boolean exit;
    private Thread thread;
    private UserRegistry userReg;

    public ThreadIn(ComThread t, DbThread d, ThreadOut o, 
		    Socket s, Timeout k, UserRegistry up) {
	super(o, t, d, k);
	n = new Net(s); // initialization
	thread = new Thread(this); // initialization
	userReg = up;
	exit = false; // initialization
	// The thread starts before userReg.connect is called, so messages may be received before the
	// connection is registered.
	thread.start();
	userReg.connect(this);
    }

    public void run() {
	Message m;
	Log.out.println("ThreadIn.run()",2);
        
	while (!exit) {

	    try {
		m = n.receive();
	    } catch (IOException e) {
		// broken connection
		Log.err.println(CL + ": broken connection!: " + e,2);
		e.printStackTrace(Log.err);
		// only log out user if effectively logged in !!!
		if (UID !=0) logout(43); 
		m = null;
		this.stop();
		return;
	    }

	    if (m==null) {
		Log.err.println("ThreadIn: null message!",2);
		continue;
	    }

	    switch(m.getType()) {
	    case 50:
		handleGROUP_EVENT((GroupEventMessage)m);
		break;
	    case 44:
		handleSTARTED((StartedMessage)m);
		break;
	    case 51:
		handlePING((PingMessage)m);
		break;
	    case 16:
		handleJANS((JansMessage)m);
		break;
	    case 14:
		handleJOIN((JoinMessage)m);
		break;
	    case 13:
		handleLOGOUT((LogoutMessage)m);
		// stop() runs right after the handler, so the loop ends once the logout has been handled.
		this.stop();
		break;
	    case 11:
		handleLOGIN((LoginMessage)m);
		// register only users that actually logged in
		if (UID != 0) {
		    userReg.addUser(UID, this);
		}
		break;
	    case 10:
		handleMANS((MansMessage)m);
		break;
	    case 8:
		handleMASTER((MasterMessage)m);
		break;
	    case 6:
		handleRANS((RansMessage)m);
		break;
	    case 4:
		handleRJOIN((RjoinMessage)m);
		break;
	    case 2:
		handleFINISH((FinishMessage)m);
		break;
	    case 3:
		handleEVENT((EventMessage)m);
		break;
	    default:
		Log.err.println("ThreadIn: unrecognized message type!: " + m.getType(),2);		    
	    }
	}
    }

    public void stop() {
	exit = true;
	userReg.removeUser(UID,this);
	// UID is cleared only after removeUser, which needs the old value.
	UID=0;
	out.stop();
	n.close();
    }  
}
