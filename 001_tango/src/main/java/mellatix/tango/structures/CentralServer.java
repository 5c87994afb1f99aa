package mellatix.tango.structures;

import java.io.IOException;
import java.net.Socket;

import netscape.security.PrivilegeManager;

import mellatix.tango.consts.Const;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;
import mellatix.tango.threads.DemonThreadIn;
import mellatix.tango.threads.ThreadOut;

/**     This class provides a fast access to its ControlApplication and
        LocalApplications instance. It mediates between the ControlApplication
        and the central server. It initializes the communication threads
        (DemonThreadIn and ThreadOut) after the information from the
        ControlApplication.
*/

public class CentralServer {

  /** Constant containing the class name for tracing purposes. */
  private static final String CL = "CentralServer";

  private ControlApplication ca = null;
  private LocalApplications apps = null;

  private DemonThreadIn in = null;
  private ThreadOut out = null;

  private String serverhost = null;
  private int serverport = 0;

  /** @param ca ControlApplication
      @param apps LocalApplications */
  public void initAssociations(ControlApplication ca, LocalApplications apps) {
    this.ca = ca;
    this.apps = apps;
  }


  /** Is called by the ControlApplication to send Messages to the
      central Server.
      @param m
  */
  public void sendCAToCS(Message m) {
    // Needs out, which exists only after initSocket has opened a socket.
    out.putMessage(m);
  }

  /** Returns the host address of the central Server.
      @return servername */
  public String getServerHost() {
    return(serverhost);
  }

  /**  Is called if a existing user logs out.
  */
  public void logout() {
    // Needs in, created together with out in initSocket.
    in.logout();
  }

  /**  Sets the internal host and port variables for the central server
       and opens the connection to it.
       @param host
       @param port
       @exception java.io.IOException
  */
  public void openConnection(String host, int port) throws IOException {
    // serverhost must be set before initSocket, whose "*" check reads the field rather than its
    // host argument.
    serverhost = host;
    serverport = port;
    Log.out.println("CentralServer: openConnection " + host + " " + port,2);
    initSocket(serverhost, serverport);
  }


  /**  Only logs the call.
       @exception java.io.IOException
  */
  public void closeConnection() throws IOException {
    Log.out.println("CentralServer: closeConnection",2);
  }

  /**
    Sends the message to the central Server.
    @param m
  */
  public void sendLAToCS(Message m) {
    out.putMessage(m);
  }

  /**
    Signals the DemonThreadIn that a session or an application was
    succesfully started or joined.
    @param id SessionID/applicationID
    @param what
  */
  public void started(int id, int what) {
    in.started(id, what);
  }

  /** Is called if a Message from the central Server is received.
      @param m */
  public void sendCSToCAB(Message m) {
    ca.sendCSToCAB(m);
  }

  /** Is called if an EventMessage from the central Server is received.
      @param m*/
  public void sendCSToApp(EventMessage m) {
    apps.sendCSToApp(m);
  }

  /** Is called if a connection break is detected.
      Reports the error to the ControlApplication and resets the connection.
  */
  public void connectionBrk() {
    // The error is reported first; reset then stops both threads and clears host and port, so a
    // new openConnection is needed.
    ca.errorServer(43);
    this.reset();
  }

  /**
      Performs initialization of: a new Socket, a ThreadOut and a
      DemonThreadIn. The passed host and port determine which remoter server
      is contacted.
      @param host
      @param port
      @exception java.io.IOException
  */
  public void initSocket(String host, int port) throws IOException {
    // Host "*" or a port of 0 or less is reported through errorServer(34) and no socket is opened;
    // in and out keep their earlier values.
    if (serverhost.compareTo("*")==0) {
      ca.errorServer(34);
      return;
    }
    if (port<=0) {
      ca.errorServer(34);
      return;
    }

    // Under Netscape, the socket is opened only after PrivilegeManager grants the privilege.
    if (Const.inNetscape())
    	PrivilegeManager.enablePrivilege("30Capabilities");
    // A failing connect throws IOException to the caller before either thread is created.
    Socket s = new Socket(host, port);
    // out is built first because DemonThreadIn receives it.
    out = new ThreadOut(s);
    in = new DemonThreadIn(out, s, this);
  }


  /**
   * Tells <code>CentralServer</code> to cleanup the data structures and
   * stop its communication threads.
   */
  public void end(){
  	// Unlike reset, end also drops ca and apps.
  	this.ca = null;
	this.apps = null;
	// The null checks let end run again, or before any connection, without further effect.
	if(in!=null){
		in.stop();
		in=null;
	}
	if(out!=null){
		out.stop();
		out=null;
	}
	this.serverhost = null;
	this.serverport = 0;
  }

  /**
   * Small utility method to reset the Class
   */
  private void reset(){
     if(in!=null){
		in.stop();
		in=null;
	}
	if(out!=null){
		out.stop();
		out=null;
	}
	this.serverhost = null;
	this.serverport = 0;
  }

}
