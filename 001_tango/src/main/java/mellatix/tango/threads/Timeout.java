package mellatix.tango.threads;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.messages.PingMessage;
import mellatix.tango.protocols.ServerProtocol;
import mellatix.tango.test.Log;

/**
 * Every _interval ms, pings each registered user and removes users that have not answered the
 * previous ping.
 */
public class Timeout implements Runnable {
    private static final String CL = "Timeout"; // Name of this class
    private Hashtable _pingtable = new Hashtable();
    private Thread _thread; // Timeout is also an autonomous thread
    private ComThread _comThread; // ComThread to get to ThreadOut and to send
    private int _interval;
    

    public Timeout(int interval, ComThread t) {
	_comThread = t;
	_interval = interval;
	_thread = new Thread(this);
	_thread.start();
    }

    /**
     * 52 marks the user as answered, so the next round sends a new ping instead of removing the
     * user.
     */
    public void userResponded(int UID) {
	((StateEntry) _pingtable.get(new Integer(UID))).setState((byte)52);
    }

    public void userRemoved(int UID) {	
	_pingtable.remove(new Integer(UID));
    }

    public void newUser(int UID, ServerProtocol in) {
	StateEntry entry = new StateEntry(in);
	_pingtable.put(new Integer(UID), entry);
    }
    
    public void run() {
    
	// One PingMessage instance is reused for every user and every round.
	PingMessage h = new PingMessage(); // only one such message that will be sent
	Log.out.println("Timeout.run()",2);
        
	while (true) { 
	    try {
		// An interrupt is only logged; the round then runs early.
		Thread.sleep(_interval); // go to sleep for the given interval
	    } catch (InterruptedException e) {
		Log.err.println(CL + ": interruption: " + e,2);
		e.printStackTrace(Log.err);
	    }

	    // a copy, so that users logging in or out meanwhile cannot put keys and elements out of
	    // step: both walk it in the same order, so the n-th key belongs to the n-th value.
	    Hashtable table = (Hashtable) _pingtable.clone();
	    Enumeration values = table.elements();
	    Enumeration keys = table.keys();
	    // for each element in _pingtable: send PING to the client if it answered
	    // and put 49 (ping sent) in the corresponding entry of _pingtable
	    while (values.hasMoreElements()) { 
		// if an entry is still at 49 (no answer) => delete the connection
		StateEntry entry = (StateEntry) values.nextElement();
		int UID = ((Integer) keys.nextElement()).intValue();
		// A user has one interval to answer a ping; with an interval of 30000 the user has 30 s
		// before the next round finds 49 and removes it.
		if (entry.getState() == 52) {	
		    _comThread.sendTo(UID,h);
		    entry.setState((byte)49);
		} else {
		    Log.out.println(CL + ": user " + UID + " crashed",2);
		    entry.deleteUser();
		}
	    }
	}
    }
}
