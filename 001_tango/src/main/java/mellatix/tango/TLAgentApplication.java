package mellatix.tango;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;

/** implements TLAgent for applications. */
public final class TLAgentApplication implements  TLAgent {
	
	private final static String CL = "TLAgentApplication";
	
	/** the socket to the local host port. */
	private Socket socket;		
	
	/** outStream */
	private DataOutputStream outStream;
	
	/** inStream. */
	private DataInputStream inStream;
	
	/** thread receiving messages from the inStream. */
	private TLAgentApplicationReceiver receiverThread;
	
	/** sunsumer agent. */
	private TLListener lowlList;
	
	/** object's c'tor. */
	public TLAgentApplication (String[] args) throws TangoException {
		try {
			register (args);
		} catch (IOException e) {
			throw new TangoException ("cannot register: "+e.getMessage());
		}
	}
	
	/** object's c'tor. */
	public TLAgentApplication (int aid, int sid, int app_type, int portNo) throws TangoException {
		try {
			register (aid, sid, app_type, portNo);
		} catch (IOException e) {
			throw new TangoException ("cannot register: "+e.getMessage());
		}			
	}
	
	/** connects to the local port and sends the application identification. */
	private void register (int aid, int sid, int app_type, int portNo) 
						throws TangoException, IOException {
		System.out.println (CL+".register("+aid+","+sid+","+app_type+","+portNo+")");
		try {
			InetAddress localInetAddress = InetAddress.getLocalHost ();
			// Always the local host; any connect failure is reported as an unreachable port.
			socket = new Socket (localInetAddress, portNo);
			outStream = new DataOutputStream (socket.getOutputStream ());
			inStream = new DataInputStream (socket.getInputStream ());
		} catch (IOException e) {
			throw new TangoException ("port "+portNo+" unreachable");
		}
		// start the receiver
		String name = CL+"["+socket.getLocalPort()+"].rcvThr";
		// Started before the identification is written, so anything sent back at once is read.
		receiverThread = new TLAgentApplicationReceiver (name, inStream, this);
		receiverThread.start ();
		// Lowers the calling thread, not the receiver, and it stays lowered after the constructor
		// returns.
		Thread.currentThread().setPriority (Thread.MIN_PRIORITY);
		// send Application identification
		outStream.writeInt (aid);
		outStream.writeInt (sid);
		outStream.writeInt (app_type);
		// The identification is 12 bytes: aid, sid, app_type as big-endian 4-byte ints.
		outStream.flush ();
		System.out.println (CL+".register().");
	}
		
	/** parses aid, sid, app type and port from args[1..4] and registers.  */
	private void register (String[] args) throws TangoException, IOException {
		// args[0] is skipped. E.g. {"x","12","3","4","5000"} gives aid 12, sid 3, type 4, port
		// 5000.
		if (args == null || args.length < 5) {
			throw new TangoException ("missing arguments: "+args);
		}
		int aid, sid, app_type, portNo;
		try {
			aid = Integer.valueOf (args[1]).intValue ();
			sid = Integer.valueOf (args[2]).intValue ();
			app_type = Integer.valueOf (args[3]).intValue ();
			portNo = Integer.valueOf (args[4]).intValue ();
		} catch (NumberFormatException e) {
			throw new TangoException ("wrong arguments: "+e.getMessage());
		}			
		register (aid, sid, app_type, portNo);
	}
	
	/** receives message from the inStream.  */
	void receive (AppEventMessage mm) {
		if (mm.getType() == 31) {			// data
			System.out.println (CL+".receive("+mm+"): DATA");
			// Data arriving before add() is dropped.
			if (lowlList != null) {
				lowlList.receive (mm);
			}
		} else if (mm.getType() == 30) {	// control
			System.out.println (CL+".receive("+mm+"): CONTROL");
			byte[] data = mm.getData();
			// A control payload needs at least one byte; data[0] decides whether it is rewrapped.
			byte ucode = data[0];
			System.out.println (CL+".receive("+mm+"): "+ucode+",byte["+data.length+"]");
			AppEventMessage answer = mm;
			// these control codes are wrapped as answer messages
			if (ucode == 5 ||
				ucode == 125 ||
				ucode == 122 ||
				ucode == 121 ||
				ucode == 123 ||
				(ucode >= 60 && ucode <= 63) ||
				ucode == 1 ||
				ucode == 3 ||
				ucode == 2) {
				// Built from the whole data array, code byte included; other codes pass on as the
				// original message.
				answer = new CAppAnswerEventMessage (data);
			}
			System.out.println (CL+".receive("+mm+"): mm="+answer);
			if (lowlList != null) {
				lowlList.receive (answer);
			}
		} else if (mm.getType() == 51) {	// ping
			System.out.println (CL+".receive("+mm+"): PING");
			// Pings are echoed back unchanged on the same stream.
			send (mm);
		} else {
			System.err.println (CL+".receive("+mm+"): unknown message type!");			
		}
	}	
	
	/** sends message app -> plugin.  */
	public void send (AppEventMessage mm) {
		System.out.println (CL+".send("+mm+")");
		try {
			mm.send (outStream);
		} catch (IOException e) {
			System.err.println (CL+".send("+mm+"): "+e);
			e.printStackTrace ();
		}
	}

	/** sends message sid's app -> plugin.  */
	public void send (int[] sids, AppEventMessage mm) {
		// The sids are ignored; the message goes out as a plain send.
		System.err.println (CL+".send(int[],AppEventMessage): redirecting to send(AppEventMessage)");
		send (mm);
	}

	/** sets the next level in the talkes-agents cain.  */
	public void add (TLListener l) {
		lowlList = l;
	}

	/** releases all resources due to the TLAgent.  */
	public void exit () {
		System.out.println (CL+".exit()");
		// Ends the whole JVM with status 0, not just this agent.
		System.exit (0);
	}
	
	/** overloads Object.  */
	public String toString () {
		// Requires a connected socket, which exists only after a successful constructor.
		String h = socket.getInetAddress().getHostName();
		int p = socket.getPort();
		return (CL+"["+h+":"+p+"]");
	}
}
