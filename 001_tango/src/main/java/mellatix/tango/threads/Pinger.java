package mellatix.tango.threads;

import java.io.IOException;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.test.Log;

/**
 * Pings a local application every interval ms, until the connection breaks
 * or the thread is stopped.
 */
public class Pinger implements Runnable {
    private static final String CL = "Pinger";
    private AppNet net;
    private int interval;

    public Pinger(AppNet net, int interval) {
	this.net = net;
	this.interval = interval;
    }

    public void run() {
	AppEventMessage ping = new AppEventMessage(51, new byte[0]);

	while (true) {
	    try {
		Thread.sleep(interval);
		net.send(ping);
	    } catch (InterruptedException e) {
		return;
	    } catch (IOException e) {
		Log.out.println(CL + ": connection closed: " + e, 2);
		return;
	    }
	}
    }
}
