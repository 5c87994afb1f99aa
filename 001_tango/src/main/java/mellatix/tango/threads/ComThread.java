/*
 * Routes messages between client connections. Other threads drop messages in with putMessage, and
 * run() takes each one from its MessageQueue and passes it to the ComSessionTable, with no exit
 * from that loop. It also keeps a Hashtable from UID to each client's ThreadOut, so sendTo can
 * look up a user's outgoing thread and queue a message there.
 */
package mellatix.tango.threads;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.messages.Message;
import mellatix.tango.structures.ComSessionTable;
import mellatix.tango.structures.MessageQueue;
import mellatix.tango.test.Log;

// The communication thread registers the outgoing threads of the clients
// and passes incoming messages on to the session table.
public class ComThread extends Thread {
    private static final String CL = "ComThread";
    // message and thread tables, synchronized as many threads will access them
    private Hashtable threadTable; 
    private MessageQueue q;
    private ComSessionTable table;

    public ComThread() {
	threadTable = new Hashtable(); // UID -> ThreadOut
	q = new MessageQueue();
	table = new ComSessionTable();
    }

    public void run() { 
	Message m;
	Log.out.println("ComThread.run()",2);
        
	while (true) {
	    m = q.getMessage();
	    table.putMessage(m);
	}
    }

    public synchronized void addThread(ThreadOut o, int UID) {
	Integer key = new Integer(UID);

	// A second registration for the same UID is ignored, so the first ThreadOut stays in place
	// until removeThread is called for that UID.
	if (threadTable.containsKey(key)) {
	    Log.out.println("ComThreadaddThread(): user " + 
			    UID + " already added!: ignoring",2);
	    return;
	}

	threadTable.put(key, o);
	Log.out.println("ComThreadaddThread(): #threads=" + 
			threadTable.size(),2);
    }

    public void removeThread(int UID) {
	Integer key = new Integer(UID);

	if (!threadTable.containsKey(key)) {
	    Log.err.println("ComThreadremoveThread(): no such thread!: ignoring",2);
	    return;
	}

	threadTable.remove(key);
	Log.out.println("ComThread.removeThread(): #thread=" +
			threadTable.size(),2);
    }

    public ThreadOut getThread(int UID) {
	Integer key = new Integer(UID);

	if(!threadTable.containsKey(key)) {
	    Log.err.println("ComThread.getThread(): no such user user!: " + 
			    UID,2); 
	    return null;
	}

	return ((ThreadOut) threadTable.get(key));
    }

    public void sendTo(int UID, Message m) {
	ThreadOut o = getThread(UID);

	// For an unknown UID, getThread has already logged the miss, and the message is discarded here
	// without an exception.
	if (o == null) {
	    // no such thread, presumably broken connection
	    return;
	}
     
	o.putMessage(m);
    }

    public synchronized void putMessage(Message m) {
	q.putMessage(m); 
    }

    public Enumeration getAllThreads() {
	return threadTable.elements();
    }

    public ComSessionTable getSessionTable() {
	return table;
    }
}
