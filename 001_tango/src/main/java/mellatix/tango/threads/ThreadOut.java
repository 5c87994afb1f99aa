package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.structures.MessageQueue;
import mellatix.tango.test.Log;

// The thread for outgoing messages.
//
// putMessage() is called by other threads (e.g. via the ComThread);
// ThreadOut itself only send()s messages.
public class ThreadOut implements Runnable {
    private static final String CL = "ThreadOut";
    private MessageQueue queue; // will be accessed via a put-message function
    private Net net; // connection the messages are sent over
    private Thread thread;
    private boolean exit;
    static int number = 1; // only for debugging, used to determine this Thread
    /**
     * The field initializer runs before the constructor increments number, so the first instance
     * gets 1.
     */
    int thisno = number;

    public ThreadOut(Socket s) {
	number++; // for debugging
	net = new Net(s);
	queue = new MessageQueue();
	thread = new Thread(this);
	exit = false;

	thread.start();
    }

    public void run() {
	Message m;
        
	while (!exit) {
	    // stop() calls unblock to release this wait, so the loop can check exit again.
	    m = queue.getMessage();

	    try {
		net.send(m);
	    } catch (IOException e) {
		Log.err.println("ThreadOut." + thisno + ": problems with sending!: " + e,2);
		e.printStackTrace(Log.err);
	    }
	}
    }

    public synchronized void putMessage(Message m) {
	queue.putMessage(m);
    }

    public synchronized void stop() {
	System.out.flush();
	// exit is set before unblock, so a run() woken from the queue sees it and ends.
	exit = true;
	queue.unblock();
    }
}
