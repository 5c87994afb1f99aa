package mellatix.tango;

import java.io.DataInputStream;
import java.io.IOException;

import mellatix.tango.messages.AppEventMessage;

/** reads the plug-in's messages for a TLAgentApplication and hands each to it. */
final class TLAgentApplicationReceiver extends Thread {

	private final static String CL = "TLAgentApplicationReceiver";

	private DataInputStream inStream;

	private TLAgentApplication agent;

	TLAgentApplicationReceiver (String name, DataInputStream inStream, TLAgentApplication agent) {
		super (name);
		this.inStream = inStream;
		this.agent = agent;
	}

	/** implements Runnable; ends when the connection to the plug-in closes. */
	public void run () {
		try {
			while (true) {
				agent.receive (new AppEventMessage (inStream));
			}
		} catch (IOException e) {
			System.out.println (CL+".run(): connection to the plugin closed: "+e);
		}
	}
}
