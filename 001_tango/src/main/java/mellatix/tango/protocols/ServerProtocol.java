package mellatix.tango.protocols;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import mellatix.tango.messages.CommandMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.FinishMessage;
import mellatix.tango.messages.GroupEventMessage;
import mellatix.tango.messages.JansMessage;
import mellatix.tango.messages.JaskMessage;
import mellatix.tango.messages.JoinMessage;
import mellatix.tango.messages.LogaccMessage;
import mellatix.tango.messages.LoginMessage;
import mellatix.tango.messages.LogoutMessage;
import mellatix.tango.messages.MansMessage;
import mellatix.tango.messages.MaskMessage;
import mellatix.tango.messages.MasterMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.RansMessage;
import mellatix.tango.messages.RaskMessage;
import mellatix.tango.messages.RjoinMessage;
import mellatix.tango.messages.StartedMessage;
import mellatix.tango.messages.SupdMessage;
import mellatix.tango.server.LicenseManager;
import mellatix.tango.structures.Applications;
import mellatix.tango.structures.DbSessions;
import mellatix.tango.test.Log;
import mellatix.tango.threads.ComThread;
import mellatix.tango.threads.DbThread;
import mellatix.tango.threads.ThreadOut;
import mellatix.tango.threads.Timeout;

/**
* The nessage listener class 
* this object is assigned to incoming connection,
* it listens for incoming messages and reacts on them
*/
public class ServerProtocol extends Protocol {

  private static final String CL = "ServerProtocol";

  /**
   * the instance of ThreadOut is passed to class at constructor.
   * This is the thread which controls single connection
   */
  protected ThreadOut out; 
  
  /**
   * the instance of ComThread is passed to class at constructor
   * This thread is responsible for sending messages to other users of the
   *   server
   */
  protected ComThread t1; 

  /**
   * the instance of DbThread is passed to class at constructor
   */
  protected DbThread t2;

  /**
   * the instance of Timeout is passed to class at constructor
   * the task of this thread is to control the timeout wchich
   * allows to disconnect idle users
   */
  protected Timeout t3;

  protected int UID;
  
  /**
   * this variable indicates, if the user is loged in the server
   * when the object is created it is initialized to false, because
   *  the user initially is not logged in.
   */
  private boolean logged_in;

  /**
   * invitations (RASK) not yet answered, as "UID.SID" of the invited user
   */
  private static Vector invitations = new Vector();

  public ServerProtocol(ThreadOut out, ComThread t1, DbThread t2, Timeout t3) {
    this.out = out;
    this.t1 = t1;
    this.t2 = t2;
    this.t3 = t3;
    UID = 0;
    logged_in = false;
  }

  /** 
   * this function manages JOIN message, 
   * the parameter message is the incoming message
   */
  public void handleJOIN(JoinMessage message) {
    Log.out.println(CL + "." + UID + ".handleJOIN(" 
                    + message + ")", 2);
    int sid = message.getSID();
    int at = message.getAT();
    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleJOIN(): " 
                      + "user not logged!", 2);
      return;
    }
    synchronized (t2) {
      // checks if the user already belongs to the session
      if (t2.getApplications().inSession(sid, UID)) {
	Log.err.println(CL + "." + UID + ".handleJOIN(): "
                        + "user already in session!", 2);
      }

      else if (sid == 0)  {
	// create new session
	int id = assignSID();
	t2.getSessions().addSession(id, at, UID);
        t1.getSessionTable().addSession(id);
	Log.out.println(CL+"."+UID+".handleJOIN(): new SID="+id+", type=" 
                        + t2.getSessions().getType(id), 2);
        
	//assign aid and add application to the session
	int aid = assignAID();
	t2.getApplications().addApplication(aid, id, UID); 
        Log.out.println(CL+"."+UID+".handleJOIN(): " + "added AID=" + aid 
                        + " to SID=" + id + " and disabled", 2);
	//create command message
	CommandMessage msg = new CommandMessage(at, "EMPTY", aid, id);
	//send command message
	out.putMessage(msg);   
      }
      else {
	// get UID of master
	int u = t2.getSessions().getMaster(sid);
	if (u==-1) {
	  Log.err.println(CL + "." + UID + ".handleJOIN(): SID="+sid
                          +" does not exist!", 2);
	  return;
	}
	else {
	  // send JASK message
	  t1.getThread(u).putMessage(new JaskMessage(at, sid, UID));
	}
      }
    } //end(synchronized)
    t2.getApplications().list();
    t2.getSessions().list();
  } // end handleJOIN


  /** 
   * this function manages JANS message, 
   * the parameter message is the incoming message
   */
  public void handleJANS(JansMessage message) {
    Log.out.println(CL+"."+UID+".handleJANS("+message+")", 2);
    int at = message.getAT();
    int sid = message.getSID();
    int u = message.getUID();
    int answer = message.getAnswer();
    ThreadOut uthread;

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleJANS(): "
                      + "user not logged!", 2);
      return;
    }
    
    synchronized (t2) {
      // the user requesting to join must still be logged in
      if (!t2.getParticipants().isLoggedIn(u)) {
	Log.err.println(CL + "." + UID + ".handleJANS(): UID="+u
                        +" not logged in!", 2);
	return;
      } 
      
      // 29: the master denied the request
      if (answer == 29) {
        Log.out.println(CL + "." + UID + ".handleJANS(): master does not agree", 
                        2);
        Log.out.printSESSION_JOIN(t2.getUsers().getName(u), u, 
                                  t2.getUsers().getName(UID), UID, at, sid, 0, "NI", 
                                  "FAILED_DENIED", new Date());
        uthread = t1.getThread(u);
        if (uthread != null) 
	  uthread.putMessage(message);
	else {
	  Log.err.println(CL+"."+UID+".handleJANS(): UID="+u
                          +" not logged in", 2);
	}
        return;
      }
      // check if sid exists
      if (t2.getSessions().getMaster(sid)==-1) {
        Log.err.println(CL + "." + UID + ".handleJANS(): SID=" + sid
                        + " does not exist!", 2);
	return;
      }
      // only the session's master lets a user in
      if (t2.getSessions().getMaster(sid) != UID) {
        Log.err.println(CL + "." + UID + ".handleJANS(): "
                        + "JANS message send by non-master user!", 2);
        return;
      }
      // check if user does not belong to session already
      if (t2.getApplications().inSession(sid, u)) {
	Log.err.println(CL + "." + UID + ".handleJANS(): UID="+u
                        +" already in SID="+sid, 2);
	return;
      }
      // check are_types
      if (at != t2.getSessions().getType(sid)) {
	Log.err.println(CL + "." + UID + ".handleJANS(): wrong AT!", 
                        2);
	return;
      }
      
      // insert new user to the session
      int aid = assignAID();
      
      uthread = t1.getThread(u);
      
      t2.getApplications().addApplication(aid, sid, u);
      
      Log.out.println(CL + "."+UID+".handleJANS(): AID"+aid+" added to SID="
                      +sid + " and disabled", 2);
      uthread.putMessage(new CommandMessage(at, "EMPTY", aid, sid));
    }  //end(synchronized)
  } // end handleJANS


  /**
   * this function manages STARTED message
   * the parameter message is the incoming message
   */
  public void handleSTARTED(StartedMessage message) {
    Log.out.println(CL + "." + UID + ".handleSTARTED(" 
                    + message + ")", 2);
    int aid = message.getAID();
    int sid = message.getSID();
    SupdMessage supdMessage;

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleSTARTED(): "
                      + "user not logged!", 2);
      return;
    }

    synchronized (t2) {
      // search the session of the application
      int session = t2.getApplications().getSession(aid);
      
      if (session == -1) {
        Log.err.println(CL+"."+UID+".handleSTARTED(): AID="+aid
                        + " does not exists!", 2);
        supdMessage = new SupdMessage(24, sid, 
                                      0, 0, ""); 
        out.putMessage(supdMessage);
        return;
      }
      if (t2.getApplications().getUser(aid) != UID) {
        Log.err.println(CL + "." + UID + ".handleSTARTED(): AID=" + aid
                        + " does not belong to user!", 2);
        return;
      }
      
      // enable application
      t2.getApplications().enableApp(aid);
      if (!t2.getSessions().isEnabled(session)) {
	t2.getSessions().enableSession(session);
      }
      t1.getSessionTable().addApplication(session, out, aid);
      Log.out.println(CL+"."+UID+".handleSTARTED(): AID="+aid+
		      " enabled", 2);
      String fullname = t2.getUsers().getName(UID);
      int type = t2.getSessions().getType(session);
      
      if (t2.getSessions().getMaster(session) == UID) {
	// send server supd messages with type sessionadd and sessionstart
	Log.out.println(CL+"."+UID+".handleSTARTED(): AID="+aid+
                        " is master", 2);
	SupdMessage msg1 = new SupdMessage(23, session, 
                                           type, UID, fullname);
	SupdMessage msg2 = new SupdMessage(25, 
                                           session, type, UID, fullname);
	sendToAll(msg1);
	sendToAll(msg2);
	Log.out.printSESSION_START(fullname, UID, type, session, "OK", new Date());
      }
      else {
	Log.out.println(CL+"."+UID+".handleSTARTED(): AID="+aid+
			" is not master", 2);
	SupdMessage msg1 = new SupdMessage(23, session, type, UID, 
                                           fullname);
	sendToAll(msg1);
	int masterUID = t2.getSessions().getMaster(session);
	Log.out.printSESSION_JOIN(fullname, UID, 
                                  t2.getUsers().getName(masterUID),
                                  masterUID, type, session, aid, "NI", "OK", new Date());
      }
    }  //end(synchronized)
  } //end handleSTARTED


  /**
   * this function manages FINISH message
   * the parameter message is the incoming message
   */
  public void handleFINISH(FinishMessage message) {
    Log.out.println(CL+"."+UID+".handleFINISH("+message+")",
                    2);
    int aid = message.getAID();
    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleFINISH(): " 
                      + "user not logged!", 2);
      return;
    }

    synchronized (t2) {
      // search if this user sent this message
      int u = t2.getApplications().getUser(aid);
      if (u != UID) {
	if (u == -1) {
	  Log.err.println(CL+"."+UID+".handleFINISH(): AID="+aid+
			  " does not exist!", 2);
	}
	else {
	  Log.err.println(CL + "." + UID + ".handleFINISH(): "
                          + "wrong UID!", 2);
	  int sid = t2.getApplications().getSession(aid);
	  Log.out.printSESSION_TERM(t2.getUsers().getName(UID), UID,
	                      t2.getSessions().getType(sid), sid, "FAILED", new Date());
	}
	return;
      }
      finish(aid);
    } //end(synchronized)
    t2.getApplications().list();
    t2.getSessions().list();
  } //end of handleFINISH


  /* server doesn't care about integrity of event messages */
  public void handleEVENT(EventMessage msg) {
    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleEVENT(): user not logged!", 
                      2);
      return;
    }
    
    // -7 marks a global (control) event
    if (msg.getAID() == -7)
      sendControl(msg);
    else 
      t1.putMessage(msg);
  } //end of handleEVENT


  /** 
   * this function manages RJOIN message 
   * the parameter message is the incoming message
   */
  public void handleRJOIN(RjoinMessage message) {
    Log.out.println(CL+"."+UID+".handleRJOIN("+message+")", 2);
    int at = message.getAT();
    int sid = message.getSID();
    int rUID = message.getRemoteUID();

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleRJOIN(): " 
                      + "user not logged!", 2);
      return;
    }

    synchronized (t2) {
      if (t2.getSessions().getMaster(sid) == -1) {
	Log.err.println(CL + "." + UID + ".handleRJOIN(): SID=" + sid 
                        + " does not exist!", 2);
	return;
      }
      if (t2.getSessions().getMaster(sid) != UID) {
        Log.err.println(CL + "." + UID + ".handleRJOIN(): " 
                        + "RJOIN message send by non-master user!", 2);
        return;
      }
      
      if (!t2.getParticipants().isLoggedIn(rUID)) {
	Log.err.println(CL+"."+UID+".handleRJOIN(): rUID="+rUID+
			" not logged in!", 2);
	return;
      }
      if (t2.getApplications().inSession(sid, rUID)) {
	Log.out.println(CL+"."+UID+".handleRJOIN(): rUID="+rUID+
			" already in SID="+sid, 2);
	return;
      }
      if (at != t2.getSessions().getType(sid)) {
	Log.err.println(CL + "." + UID + ".handleRJOIN(): "
                        + "wrong AT!", 2);
	return;
      }
      
      invitations.addElement(rUID + "." + sid);
      RaskMessage ra = new RaskMessage(at, sid, UID);
      t1.getThread(rUID).putMessage(ra);
    } //end(synchronized)
    
  } //end of handleRJOIN


  /** 
   * this function manages RANS message, 
   * the parameter message is the incoming message
   */
  public void handleRANS(RansMessage message) {
    Log.out.println(CL+"."+UID+".handleRANS("+message+")", 2);
    int at = message.getAT();
    int sid = message.getSID();
    int answer = message.getAnswer();
    int rUID = message.getRemoteUID();
    int uid = message.getLocalUID();
    ThreadOut thread;

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleRANS(): " 
                      + "user not logged!", 2);
      return;
    }
   
    synchronized (t2) {
      if (t2.getSessions().getMaster(sid) == -1) {
	Log.err.println(CL + "." + UID + ".handleRANS(): SID="+sid
                        + " does not exist!", 2);
	return;
      }
      
      if (!t2.getParticipants().isLoggedIn(uid)) {
	Log.err.println(CL + "." + UID + ".handleRANS(): UID="+uid
                        +" not logged in!", 2);
	return;
      }
      
      if (t2.getSessions().getMaster(sid) != uid) {
        Log.err.println(CL + "." + UID + ".handleRANS(): " 
                        + "RANS message send by non-master user!", 2);
        return;
      }
      
      if (rUID != UID) {
        Log.err.println(CL+"."+UID+".handleRANS(): rUID!=UID", 2);
        return;
      }
      
      // an answer needs an invitation (RASK) to this user for this session
      if (!invitations.removeElement(UID + "." + sid)) {
        Log.err.println(CL+"."+UID+".handleRANS(): not invited to SID="+sid, 2);
        return;
      }
      
      // 29: the invited user denied
      if (answer == 29) {
        Log.out.println(CL+"."+UID+".handleRANS(): user does not agree for joining session",
			2);
        Log.out.printSESSION_JOIN(t2.getUsers().getName(rUID),rUID,
                                  t2.getUsers().getName(uid), uid, at, sid, 0, "NI", 
                                  "FAILED_REMOTEDENIED", new Date());
	thread = t1.getThread(uid);
        if (thread != null) 
	  thread.putMessage(message);
	else {
	  Log.err.println(CL+"."+UID+".handleRANS(): UID="+uid
                          + " not logged in!", 2);
	}
        return;
      }
      
      if (t2.getApplications().inSession(sid, UID)) {
        Log.err.println(CL+"."+UID+".handleRANS(): UID="+UID
                        + " already in SID="+sid, 2);
        return;
      }

      if (at != t2.getSessions().getType(sid)) {
	Log.err.println(CL+"."+UID+".handleRANS(): wrong AT!",
                        2);
	return;
      }

      //insert new user to the session
      int aid = assignAID();

      t2.getApplications().addApplication(aid, sid, UID);
      Log.out.println(CL+"."+UID+".handleRANS(): AID="+aid+
		      " added to SID="+sid, 2);
      CommandMessage msg = new CommandMessage(at, "EMPTY", aid, sid);
      out.putMessage(msg);
    } //end(synchronized)
    
  } // end of handleRANS


  /** 
   * this function manages MASTER message
   * the parameter message is the incoming message
   */
  public void handleMASTER(MasterMessage message) {
    Log.out.println(CL+"."+UID+".handleMASTER("+message+")", 2);
    int sid = message.getSID();

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleMASTER(): " 
                      + "user not logged!", 2);
      return;
    }

    synchronized (t2) {
      if (t2.getSessions().getMaster(sid) == -1) {
	Log.err.println(CL + "." + UID + ".handleMASTER(): SID="+sid
                        + " does not exist!", 2);
	return;
      }
      
      int u = t2.getSessions().getMaster(sid);
      
      if (u == UID) {
	Log.err.println(CL + "." + UID + ".handleMASTER(): " 
                        + "already master of SID=" + sid + "!", 2);
	return;
      }
      
      if (!t2.getApplications().inSession(sid, UID)){
        Log.err.println(CL + "." + UID + ".handleMASTER(): "
                        + "not in SID=" + sid + "!", 2);
        return;
      }
      
      t1.getThread(u).putMessage(new MaskMessage(sid, UID));
    } //end(synchronized)
  } //end of handleMASTER


  /** 
   * this function manages MANS message
   * the parameter message is the incoming message
   */
  public void handleMANS(MansMessage message) {
    Log.out.println(CL+"."+UID+".handleMANS("+message+")", 2);
    int answer = message.getAnswer();
    int sid = message.getSID();
    int uid = message.getUID();

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleMANS(): " 
                      + "user not logged!", 2);
      return;
    }

    synchronized (t2) {
      if (t2.getSessions().getMaster(sid) == -1) {
	Log.err.println(CL+"."+UID+".handleMANS(): SID="+sid+
			" does not exist!", 2);
	return;
      }
      
      if (!t2.getParticipants().isLoggedIn(uid)) {
	Log.err.println(CL+"."+UID+".handleMANS(): UID="+uid+
			" not logged in!", 2);
	return;
      }
      
      if (!t2.getApplications().inSession(sid, uid)) {
        Log.err.println(CL+"."+UID+".handleMANS(): UID="+uid
                        + " not in SID=" + sid, 2);
        return;
      }
      
      int u = t2.getSessions().getMaster(sid);
      
      if (u != UID) {
        Log.err.println(CL + "." + UID + ".handleMANS(): "
                        + "message send by non-master !", 2);
        return;
      }
      
      if (u == uid) {
        Log.err.println(CL + "." + UID + ".handleMANS(): UID=" + uid 
                        + " already master of SID=" + sid, 2);
        return;
      }
      
      if (!t2.getParticipants().isLoggedIn(uid)) {
        Log.err.println(CL+"."+UID+".handleMANS(): UID="+uid
                        + " not logged in!", 2);
	return;
        
      }
      // 29: the master denied the change
      if (answer == 29) {
	Log.out.println(CL + "." + UID + ".handleMANS():"
                        + " master does not agree for change of master", 
                        2);
	ThreadOut thread = t1.getThread(uid);
        if (thread != null) 
	  thread.putMessage(message);
	else
	  Log.out.println(CL + "." + UID + ".handleMANS(): UID=" + uid 
                          + " not logged in!", 2);
	return;
      }
      
      t2.getSessions().changeMaster(sid, uid);
      
      String fullname = t2.getUsers().getName(uid);
      int type = t2.getSessions().getType(sid);

      SupdMessage supdMessage = new SupdMessage(25,
                                                sid, type, uid, fullname);
      sendToAll(supdMessage);
    } //end(synchronized)
  } //end of handleMANS


  /**
   * this function manages login process, 
   * the partameter is the incoming message
   */
  public void handleLOGIN(LoginMessage lm) {
    Log.out.println(CL+"."+UID+".handleLOGIN("+lm+")", 2);
    LogaccMessage lam;

    // get infos from message
    long time = System.currentTimeMillis();
    String name = lm.getUsername();
    String passwd = lm.getPasswd();
    String host = n.getHost();
    String hostDate = host + " " + (new Date(time)).toString();
    String ip = n.getIP();

    if (logged_in) {
      Log.err.println(CL+"."+UID+".handleLOGIN(): user already logged!", 2);
      return;
    }

    //check license expiration date
    if (LicenseManager.getInstance().getLicenseType() == 2 &&
	new GregorianCalendar().after(LicenseManager.getInstance().getExpirationDate())
	) {
      Log.out.println(CL+"."+UID+".handleLOGIN(): license expired!",2);      
      lam = new LogaccMessage(name, 0, "LICENSE_EXPIRED");
      UID = 0;
      out.putMessage(lam);
      Log.out.printUSER_LOGIN(name, UID, "NONE", host, ip, "FAILED_LICENSE_EXPIRED", new Date());
      return;
    }

 
    synchronized (t2) {
      // check the licensed number of users
      if (LicenseManager.getInstance().getLicenseType() == 3 &&
	  LicenseManager.getInstance().getAllowedUsers()<=t2.getUsers().getUsersNumber()
	) {
	Log.out.println(CL+"."+UID+".handleLOGIN(): license limit expired!",2);      
	lam = new LogaccMessage(name, 0, "LIMIT_EXCEEDED");
	UID = 0;
	out.putMessage(lam);
	Log.out.printUSER_LOGIN(name, UID, "NONE", host, ip, "FAILED_LIMIT_EXCEEDED", new Date());
	return;
      }


    // check if someone is not logged under this name
      if (t2.getUsers().getUID(name) != -1) {
	Log.out.println(CL+"."+UID+".handleLOGIN(): " + "user already logged!", 
                        2);
	lam = new LogaccMessage(name, 0, "USER_PRESENT");
	UID = 0;
	out.putMessage(lam);
	Log.out.printUSER_LOGIN(name, UID, "NONE", host, ip, 
                                "FAILED_PRESENT", new Date());
	return;
      }

      //check password, if "password" option is on
      if (t2.getUsers().passwdUsed() && !t2.getUsers().checkPasswd(name, passwd)) {
	Log.out.println(CL+".handleLOGIN(): user " + name 
                        + " tried to log in with invalid password", 2);
	lam = new LogaccMessage(name, 0, "INVALID_PASSWORD");
	UID = 0;
	out.putMessage(lam);
	Log.out.printUSER_LOGIN(name, UID, "NONE", host, ip, 
				"FAILED_PASSWORD", new Date());
	return;
      }

      
      // insert user to active users database
      t2.getUsers().addUser(name, " ", " ");
      UID = t2.getUsers().getUID(name);
      logged_in = true;

      // add ThreadOut instance to com thread
      t1.addThread(out, UID);
     


      lam = new LogaccMessage(name, UID, t2.getUsers().getPriv(UID));
      out.putMessage(lam);
      Log.out.println(CL + "." + UID + ".handleLOGIN(): " 
                      + "user logged in with UID=" + UID, 2);
      Log.out.printUSER_LOGIN(name, UID, t2.getUsers().getStatus(name),
			      host, ip, "OK", new Date());      

      t2.getParticipants().addParticipant(UID, hostDate, ip);
      
      // first inform the new user about all participants,
      // then all users about the new one, then the new user
      // about enabled applications and session masters

      Applications a = t2.getApplications();
      DbSessions s = t2.getSessions();
      Vector v = t2.getParticipants().getUsers();
      

      t3.newUser(UID, this);
      
      int size = v.size();
      for (int i=0; i<size; i++) {
	int u = ((Integer)v.elementAt(i)).intValue();
	
	//first part
	String nname = t2.getUsers().getName(u);
	String status = t2.getUsers().getStatus(nname);
	
	if (status == null) status="";
	String fullname = t2.getUsers().getFullName(nname);
	if (fullname == null) fullname="";
	String email = t2.getUsers().getEMail(nname);
	if (email == null) email="";

	//create info string
	String info = t2.getUsers().getName(u) + "#" + 
	              t2.getParticipants().getHost(u) + "#" +
	              t2.getParticipants().getIP(u) + "#" + status +"#"+ fullname +"#"+email;
	
	//don't send for new user
	if (u != UID) {
	  SupdMessage msg = new SupdMessage(26, 0, 0, u, info);
	  out.putMessage(msg);
	}
      }

      //second part - send to all users info about new user
      
      // create info string
      String nname = t2.getUsers().getName(UID);
      String status = t2.getUsers().getStatus(nname);
      
      if (status == null) status="";
      String fullname = t2.getUsers().getFullName(nname);
      if (fullname == null) fullname="";
      String email = t2.getUsers().getEMail(nname);
      if (email == null) email="";

      String info = t2.getUsers().getName(UID) + "#" +
	            t2.getParticipants().getHost(UID) + "#" + 
	            t2.getParticipants().getIP(UID) + "#" + status +"#"+ fullname +"#"+email;
      
      SupdMessage msg = new SupdMessage(26, 
                                        0, 0, UID, info);

      // send message to al users
      sendToAll(msg);
      

      //send information about existing sessions (applications)
      
      size = a.getSize();
      // send information about one application to client
      for (int i=0; i<size; i++) {
	// this entry has enabled bit
	if (a.isEnabledIndex(i)) {
	  int sid = a.getSID(i);
	  int uid = a.getUID(i);
	  int type = s.getType(sid);
	  String _name = t2.getUsers().getName(uid);
	  
	  // create message and send it
	  SupdMessage msg1 = new SupdMessage(23, sid, type, uid, _name);
	  
	  out.putMessage(msg1);
	}
      }


      // send information about session masters
      
      size = s.getSize();
      for (int i=0; i<size; i++) {
	int masterUID = s.getMasterUID(i);
	if ((masterUID != 0) && (s.isEnabledIndex(i))) {
	  int sid = s.getSID(i);
	  int type = s.getAT(i);
	  String _name = t2.getUsers().getName(masterUID);
	  SupdMessage msg2 = new SupdMessage(25, sid, type, masterUID, _name);
	  
	  out.putMessage(msg2);
	}
      }

     } // end(synchronized)
    // some debug display
    t2.getParticipants().list();
  } //end of handleLOGIN


  protected void handleLOGOUT(LogoutMessage msg) {
    Log.out.println(CL+"."+UID+".handleLOGOUT("+msg+")", 2);
    int uid = msg.getUID();

    if (!logged_in) {
      Log.err.println(CL+"."+UID+".handleLOGOUT(): " 
                      + "user not logged!", 2);
      return;
    }

    if (uid != UID) {
      Log.err.println("ServerProtocol.handleLOGOUT(): wrong UID!", 2);
    }

    synchronized (t2) {
      logout(52);
    } //end(synchronized)
    t2.getParticipants().list();
    
  } // end handleLogout


  /* handleping - resets timeout */
  public void handlePING(PingMessage msg) {
    t3.userResponded(UID);
  } //end handleping


  /* handle group_event - resend EVENT to selected users */
  public void handleGROUP_EVENT(GroupEventMessage msg) {
    byte [] data = msg.getData();
    int aid = msg.getAID();
    int sid;
    int [] userlist = msg.getUserList();
    ThreadOut uthread;
    EventMessage ne;

    if (!logged_in) {
      Log.err.println(CL + "." + UID + ".handleGROUP_EVENT(): user not logged!", 
                      2);
      return;
    }

    if (aid == -7) {
      //send global notice
      for (int i=0; i<userlist.length; i++) {
	int u = userlist[i];
	uthread = t1.getThread(u);
	ne = new EventMessage(-7, data);
	if (uthread != null) 
	  uthread.putMessage(ne);
      }
      return;
    }


    if (t2.getApplications().getUser(aid) != UID) {
      Log.err.println(CL + "." + UID + ".handleGROUP_EVENT(): AID=" + aid
                      + " does not belong to user!", 2);
      return;
    }

    // get sid
    sid = t2.getApplications().getSession(aid);
    
    
    for (int i=0; i<userlist.length; i++) {
      // get UID
      int u = userlist[i];
      // select AID from UID and SID
      int a = t2.getApplications().getAID(sid, u);
      uthread = t1.getThread(u);
      ne = new EventMessage(a, data);
      if (uthread != null) 
	uthread.putMessage(ne);
    }
  } // end of handle_group_event
    
  
  // removes the application and informs all users
  public void finish(int aid) {
    int sid = t2.getApplications().getSession(aid);
    int user = t2.getApplications().getUser(aid);
    int master = t2.getSessions().getMaster(sid);

    boolean res = t2.getApplications().removeApplication(aid);
    master = t2.getSessions().getMaster(sid);

    SupdMessage sup;
    int type = t2.getSessions().getType(sid);
    // close invalid sessions
    if (res || master == user) {
      // close session
      Log.out.println(CL+".finish(): Session "+sid+
		      " closed", 2);
      t2.getApplications().removeFromSession(sid);
      t2.getSessions().removeSession(sid);
      t1.getSessionTable().removeSession(sid);
      sup = new SupdMessage(24, sid, type, 0, "");
      Log.out.printSESSION_TERM(t2.getUsers().getName(UID),UID,type, sid,
				"OK", new Date());
    }
    else {
      // session left
      Log.out.println(CL+".finish(): Application "+aid+
		      " deleted", 2);
      t1.getSessionTable().removeApplication(aid);
      sup = new SupdMessage(24, sid, type, UID, "");
      Log.out.printSESSION_LEAVE(t2.getUsers().getName(UID),UID,
				 t2.getUsers().getName(master), 
				 master, type, sid, aid, "NI", "OK", new Date()); 
				 
    }
    sendToAll(sup);
  } // end of finish


  /* finish the user's applications, inform all clients and remove the
     user from the thread and database tables
  */
  public void logout(int info) {
    Vector v = t2.getApplications().getApplications(UID);
    t1.removeThread(UID);
    //  finish all its local applications
    for (int i=0; i<v.size(); i++) {
      int aid = ((Integer)v.elementAt(i)).intValue();
      finish(aid);
    }
    // stop timeout
    t3.userRemoved(UID);
    // remove from participants
    t2.getParticipants().deleteParticipant(UID);
    logged_in = false;
    // send message to all clients
    String name = t2.getUsers().getName(UID);
    SupdMessage supd = new SupdMessage(27, 0, 0, UID, name);
    sendToAll(supd);
    
    // write logout entry to log file
    switch (info) {
      case 52:
	Log.out.printUSER_LOGOUT(t2.getUsers().getName(UID),UID, "OK",new Date());
	break;
      case 53:
	Log.out.printUSER_LOGOUT(t2.getUsers().getName(UID),UID,"TIMEOUT",new Date());
	break;
      case 43:
	Log.out.printUSER_LOGOUT(t2.getUsers().getName(UID),UID,"CONNECTION_BROKEN",new Date());
	break;
      }
        
      t2.getUsers().removeUser(UID);
  } //end of logout

  private void sendToAll(Message msg) {
    // loop and send to all
    Enumeration e = t1.getAllThreads();
    ThreadOut thread;
    
    while (e.hasMoreElements()) {
      thread = (ThreadOut)e.nextElement();
      thread.putMessage(msg);
    }
  }


  /* sending control messages to all other connections */
  private void sendControl(Message msg) {
    Enumeration e = t1.getAllThreads();
    ThreadOut thread;
    
    while (e.hasMoreElements()) {
      thread = (ThreadOut)e.nextElement();
      if (thread != out) {
	Log.out.println(CL+".sendControl(): sending update", 2);
	thread.putMessage(msg);
      }
    }
  }

  public void stop() {
  }

  private static int AIDno = 1;
  private static int SIDno = 1;

  private static synchronized int assignAID() {
    return AIDno ++;
  }

  private static synchronized int assignSID() {
    return(SIDno++);
  }

}
