package mellatix.tango.structures;

import java.io.DataOutputStream;
import java.util.Vector;

import mellatix.tango.messages.Message;

/**
 * First in, first out queue of messages; getMessage waits while the queue
 * is empty. Once unblock has been called, getMessage returns at once a
 * message that sends nothing, so the loops reading the queue can end.
 */
public class MessageQueue {
    private static final String CL = "MessageQueue";

    /** handed out after unblock: its type is 0 and send writes nothing */
    private static final Message UNBLOCKED = new Message() {
	    public void send(DataOutputStream dos) {
	    }
	};

    private Vector queue = new Vector();
    private boolean unblocked = false;

    public synchronized void putMessage(Message m) {
	queue.addElement(m);
	notifyAll();
    }

    public synchronized Message getMessage() {
	while (queue.isEmpty() && !unblocked) {
	    try {
		wait();
	    } catch (InterruptedException e) {
		// wait again
	    }
	}
	if (unblocked)
	    return UNBLOCKED;
	Message m = (Message) queue.elementAt(0);
	queue.removeElementAt(0);
	return m;
    }

    public synchronized void unblock() {
	unblocked = true;
	notifyAll();
    }

    public synchronized void clear() {
	queue.removeAllElements();
    }
}
