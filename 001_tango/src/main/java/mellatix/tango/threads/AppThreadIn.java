/*
 * Reads one local application's connection on its own thread. The thread first reads three
 * integers (application type, UID, SID), sets the AID and registers the application together with
 * its paired AppThreadOut. It then passes each incoming event to handleAPPEVENT until stop() is
 * called or an I/O error occurs.
 */
package mellatix.tango.threads;

import java.io.IOException;
import java.net.Socket;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.AppNet;
import mellatix.tango.protocols.ApplicationProtocol;
import mellatix.tango.structures.LocalApplications;
import mellatix.tango.structures.Registrar;
import mellatix.tango.test.Log;

public class AppThreadIn extends ApplicationProtocol implements Runnable {
    private static final String CL = "AppThreadIn";
    private AppNet net;
    private AppThreadOut out;
    private Thread thread;
    private boolean exit;
    private Registrar reg;

    public AppThreadIn(Socket s, AppThreadOut o, 
		       LocalApplications la, Registrar r) {
	super(la);
	out = o;
	reg = r;
	net = new AppNet(s);
	thread = new Thread(this);
	exit = false;

	thread.start();
    }

    public void run() {
	AppEventMessage m;
	// The three header integers must arrive in this order before any event, and initAID runs first
	// so that AID is set when events are handled or the application is reported terminated.
	int AT = net.getData(); // AT of the registered app.  
	int UID = net.getData();
	int SID = net.getData();

	initAID(AT);
	reg.registerApplication(this, out, AT, UID, SID);

	while (!exit) {
	    try {
		m = net.receive();
	    } catch (IOException e) { // communication fault = remove app
		Log.out.println("AppThreadIn: IOException!: removing application",2);
		m = null;
		lapps.terminated(AID);
		this.stop();
		return;
	    }

	    if (m == null) {
		Log.err.println("AppThreadIn: null message received!: ignoring",2);
		continue;
	    }

	    handleAPPEVENT(m);
	}  
    }

    public void stop() {
	exit = true;
	out.stop();
	net.close();
    }
}
