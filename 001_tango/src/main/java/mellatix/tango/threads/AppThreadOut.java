/*
 * Sends queued messages to one application connection on its own thread: other threads call
 * putMessage, and run() takes each message from the MessageQueue and sends it over the AppNet. A
 * second thread runs a Pinger on the same connection with a 600000 ms interval. stop() sets the
 * exit flag, releases the queue and stops the pinger.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.AppNet;
import mellatix.tango.messages.Message;
import mellatix.tango.structures.MessageQueue;
import mellatix.tango.test.Log;

public class AppThreadOut implements Runnable {
    private static final String CL = "AppThreadOut";
    private MessageQueue queue;
    private AppNet net;
    private Thread thread;
    private boolean exit;
    static int number = 1; // only for debugging, used to determine this Thread
    int thisno = number;
    private Thread pinger;

    public AppThreadOut(Socket s) {
	number++; // for debugging
	net = new AppNet(s);
	queue = new MessageQueue();
	thread = new Thread(this);
	exit = false;

	thread.start();
	pinger = new Thread(new Pinger(net, 600000)); // 10 min = 600 sec = 600000 ms
	pinger.start();
    }

    public void run() {
	Message m;
	Log.out.println("AppThreadOut.run(): " + thisno,2);
        
	while (!exit) {
	    m = queue.getMessage();

	    try {
		net.send(m);
	    } catch (IOException e) {
		Log.err.println(CL + ": error sending message: " + e,2);
		e.printStackTrace(Log.err);
	    }
	}
    }

    public synchronized void putMessage(Message m) {
	queue.putMessage(m);
    }

    public void stop() {
	exit = true;
	queue.unblock();
	pinger.stop();
    }
}
