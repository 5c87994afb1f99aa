package mellatix.tango;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import mellatix.tango.extras.BvListener;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;

/**
 * TAgent class represents interface of this API. It enables applications
 * register for events, send data messages and get information about
 * collaborating users.
 * Throughout all this class you use user name for identifying collaborating
 * users only.
 */
public class TAgent implements TLListener
{
  private static final String CL="TAgent";
  
  /**
   * Channel ID used for non-channel communication. 
   * @see #send(byte[])
   * @see #selectiveSend(String[],byte[])
   */
  public static final int NONCHANNEL_CHANNELID=Byte.MIN_VALUE;
  
  private TLAgent lAgent; // low-level agent
  private QueueHandler priMsgQueue; // msg queue to guarantee priority sequence
  private QueueHandler sysMsgQueue; // msg queue to guarantee priority sequence
  /** This table holds channels with its associated registered listeners. */ 
  protected Hashtable channels; // channel id (Integer) => Vector<TDataListener>
  /** List of objects they would be registered as listeners of control events*/
  protected Vector contList; // Vector<TControlListener>
  /** List of object they would be registered as listeners of bv extension*/
  protected Vector bvList; // Vector<BvListener>
  /** Indicates if this agent holds the master role. */
  protected Boolean isMaster;
  /** Holds previous state of isMaster attribute. 
   * This is used for fire action during transition of isMaster state. */
  private Boolean previousIsMaster;
  /** Name of the current master user.
   * @see #isMaster
   */
  protected String masterName;
  /** 
   * Name of user this instance belongs to.
   * @see #participants
   */
  protected String userName;
  /** 
   * Vector containing names of collaborating users.
   */ 
  private Vector participants;
  /** 
   * Previous list of participants. This is used to calculate changes in
   * participant list. 
   * @see #participants
   * @see #handleSysMsgAsync
   */
  private Vector previousParticipants;
  /**
   * Table holding participants' uids. Participants are mapped by their name.
   * This is used, because uids are needed during recipients list creation.
   */
  protected Hashtable partipuids; //name=>uid
  
  // synchronous query objects
  private SyncQuery sq_isMaster,sq_masterName,sq_userName,sq_participants;
  private SyncQuery sq_partipuid;

  /**
   * Returns version of the API.
   */
  public static String getVersion()
  {return mellatix.tango.structures.LocalBase.getPluginVersion();}
  
  /** 
   * Default constructor.
   */
  public TAgent()
  {
    System.out.println(CL+".TAgent()");
    channels=new Hashtable();
    contList=new Vector();
    bvList=new Vector();
    // Each query code equals the answer type that handleSysMsgSync uses to call response on that
    // query (1, 3, 2, 5, 125).
    sq_isMaster=new SyncQuery(this,(byte)1);
    sq_masterName=new SyncQuery(this,(byte)3);
    sq_userName=new SyncQuery(this,(byte)2);
    sq_participants=new SyncQuery(this,(byte)5);
    sq_partipuid=new SyncQuery(this,(byte)125);
  }
  
  /**
   * Sets the TLAgent to be used for exchanging data over network.
   * Starts the message queue threads and registers this object
   * as listener of the TLAgent.
   * @param lAgent          new TLAgent to be set to this TAgent
   */
  public void setTLAgent(TLAgent lAgent)
  {
    System.out.println(CL+".setTLAgent("+lAgent+")");
    // a reset stops the previous queue threads (the previous local half is left to its owner:
    // a TLAgentApplication's exit ends the JVM)
    if(this.lAgent!=null)
    {priMsgQueue.stop(); sysMsgQueue.stop();}
    // setup system messages queue handler
    String sTName=CL+"["+lAgent+"].sysMsgQueue";
    // Both queues are created and started before this object is registered with lAgent, so receive
    // never sees them null.
    sysMsgQueue=new QueueHandler(sTName,new SysMsgHandler(this));
    new Thread(sysMsgQueue,sTName).start();
    // setup primary messages queue handler
    sTName=CL+"["+lAgent+"].priMsgQueue";
    priMsgQueue=new QueueHandler(sTName,new PriMsgHandler(this));
    Thread t=new Thread(priMsgQueue,sTName);
    // The priMsgQueue thread gets one priority step below the creating thread, floored at
    // MIN_PRIORITY, so system messages are favoured.
    t.setPriority(Math.max(t.getPriority()-1,Thread.MIN_PRIORITY));
    t.start();
    // register this object as TLListener
    this.lAgent=lAgent; this.lAgent.add(this);
    System.out.println(CL+".setTLAgent().");
  }
  
  /**
   * Constructor with TLAgent parameter.
   * @param lAgent          TLAgent this instance would communicate through.
   */
  public TAgent(TLAgent lAgent)
  {
    this();
    setTLAgent(lAgent);
  }
  
  /** Destroys this instance and releases all underlying resources. */
  public void exit()
  {
    System.out.println(CL+".exit()");
    // lAgent is shut down first, then the pending queries are quit, and only then are the queue
    // threads stopped.
    lAgent.exit();
    sq_isMaster.quit(); sq_masterName.quit(); sq_userName.quit();
    sq_participants.quit(); sq_partipuid.quit();
    priMsgQueue.stop();
    sysMsgQueue.stop();
    System.out.println(CL+".exit().");
  }
  
  /** 
   * Add specified listener to the list of listeners which 
   * are notified about new data message recieved.
   */
  public void addTDataListener(int channelId,TDataListener l)
  {
    // add tdlr to the channel table
    Integer cID=new Integer(channelId);
    Vector v=(Vector)channels.get(cID);
    if(v==null)
    {v=new Vector();channels.put(cID,v);}
    // Removing first keeps one entry per listener. Re-adding an existing listener moves it to the
    // end.
    v.removeElement(l); // must be unique
    v.addElement(l);
  }
  /**
   * Cause that specified listener is notified about new
   * data message. This method is the same as 
   * <code>addTDataListener(NONCHANNEL_CHANNELID,l)</code>.
   * For above notification 'listener must not react to channelId' 
   * policy must be used, because all such messages go through
   * 'NONCHANNEL_CHANNELID' channel.
   */
  public void addTDataListener(TDataListener l)
  {addTDataListener(NONCHANNEL_CHANNELID,l);}
  
  /**
   *  Specified listener does not receive any notification on new data message. 
   */
  public void removeTDataListener(TDataListener l)
  {
    // remove tdlr from all channels
    Enumeration en=channels.elements();
    while(en.hasMoreElements())
    {((Vector)en.nextElement()).removeElement(l);}
  }
  
  /**
   * Add listener to be notified about changes in users list of
   * collaborating users (about changes in master control).
   */
  public void addTControlListener(TControlListener l)
  {
    contList.removeElement(l); // register once per listener (no unchecked duplicities)
    contList.addElement(l);
  }
  
  /**
   * Remove listener to be notified about changes in users list of
   * collaborating users (about changes in master control).
   */
  public void removeTControlListener(TControlListener l)
  {contList.removeElement(l);}
    
  /**
   * Add listener to be notified about changes in users list of
   * collaborating users.
   */
  public void addBvListener(BvListener l)
  {
    bvList.removeElement(l); // register once per listener (no unchecked duplicities)
    bvList.addElement(l);
  }
    
  /**
   * Remove listener to be notified about changes in users list of
   * collaborating users.
   */
  public void removeBvListener(BvListener l)
  {bvList.removeElement(l);}
  
  /**
   * Dispatches received message to the primary or system message queue.
   */
  public final void receive(AppEventMessage msg)
  {
    System.out.println(CL+".receive("+msg+")");
    int type=msg.getType();
    // Type 31 carries channel data and type 30 carries control answers. Any other type is only
    // logged.
    if(type == 31) // primary message
    {priMsgQueue.add(msg); return;}
    if(type == 30) // control message
    {
      System.out.println(CL+".receive("+msg+"): CONTROL");
      CAppAnswerEventMessage m=null;
      try
      {
        m=(CAppAnswerEventMessage)msg;
        // The state fields are updated and waiting queries are released on the receiving thread
        // before the message is queued. Listeners notified later from sysMsgQueue therefore
        // already see the new values. A type-30 message that is not a CAppAnswerEventMessage is
        // dropped.
        handleSysMsgSync(m); sysMsgQueue.add(m);
      }
      catch(ClassCastException cce)
      {System.err.println(CL+".receive("+msg+"): "+cce);}
      return;
    }
    System.err.println(CL+".receive("+msg+"): no such type: "+type);
  }
  
  /**
   * This method processes primary messages. Primary messages are delivered to the user listeners
   * through its registered listeners. 
   */
  final void handlePriMsg(AppEventMessage msg)
  {
    System.out.println(CL+".handlePriMsg("+msg+")");
    byte[] nBody=msg.getData(); // get msg data
    if(nBody==null || nBody.length<1)
    {
      System.err.println(CL+".handlePriMsg("+msg+"): missing channel id");
      return;
    }
    // The first byte is the channel id and the rest is the body. For example, {5,9,8} goes to
    // channel 5 listeners as {9,8}. The byte is widened with its sign, so only listeners
    // registered with ids -128..127 can ever match.
    byte channelId=nBody[0];
    byte[] body=new byte[nBody.length-1];
    System.arraycopy(nBody,1,body,0,body.length); // data without channel info
    Vector v=(Vector)channels.get(new Integer(channelId)); // get channel listeners
    if(v!=null) v=(Vector)v.clone(); // a listener may remove itself while it is told
    if(v!=null)
    for(int i=0;i<v.size();i++)
    {
      ((TDataListener)v.elementAt(i)).receive(body); // inform user's app via its listeners
    }
  }
  
  /**
   * Special synchronized handler for synchronous query messages.
   */
  private final synchronized void handleSysMsgSync(CAppAnswerEventMessage msg)
  {
    switch(msg.getAnswerType())
    {
      case 1: // ISMASTER
      {
        System.out.println(CL+".handleSysMsgSync("+msg+"): ISMASTER");
        // Clearing masterName makes the next getMasterName issue a fresh query after a master
        // change.
        masterName=null;
        isMaster=new Boolean(msg.isMaster());
        System.out.println("\tisMaster="+isMaster);
        sq_isMaster.response(msg);
        break;
      }
      case 2: // USERNAME
      {
        System.out.println(CL+".handleSysMsgSync("+msg+"): USERNAME");
        userName=msg.getUsername();
        System.out.println("\tuserName="+userName);
        sq_userName.response(msg);
        break;
      }
      case 3: // MASTERNAME
      {
        System.out.println(CL+".handleSysMsgSync("+msg+"): MASTERNAME");
        masterName=msg.getMastername();
        System.out.println("\tmasterName="+masterName);
        sq_masterName.response(msg);
        break;
      }
      case 5: // PARTICIPANTS
      {
        System.out.println(CL+".handleSysMsgSync("+msg+"): PARTICIPANTS");
        // Clearing partipuids makes the next getUID query the uid mapping again, since
        // participants changed.
        partipuids=null;
        participants=msg.getParticipants();
        System.out.println("\tparticipants="+vectorToString(participants));
        sq_participants.response(msg);
        break;
      }
      case 125: // PARTIPUID
      {
        System.out.println(CL+".handleSysMsgSync("+msg+"): PARTIPUID");
        byte[] b=msg.getData();
        ByteArrayInputStream bais=new ByteArrayInputStream(b);
        DataInputStream is=new DataInputStream(bais);
        partipuids=new Hashtable();
        try
        {
          // The payload is repeated pairs of int uid and UTF name, keyed by name, so a later
          // duplicate name overwrites the earlier one. On a read error, pairs read so far are kept
          // and response is still sent.
          while(is.available()>0)
          {
            Integer uid=new Integer(is.readInt());
            String u=is.readUTF();
            System.out.println("\t("+uid+","+u+")");
            partipuids.put(u,uid);
          }
        }
        catch(IOException ioe)
        {
          System.err.println(CL+".handleSysMsgSync("+msg+")"+
            ": error processing PARTIPUID message!: "+ioe);
          ioe.printStackTrace();
        }
        sq_partipuid.response(msg);
        break;
      }
    }
  }
  /**
   * Notifies registered listeners about changes announced by
   * system messages.
   */
  final void handleSysMsgAsync(CAppAnswerEventMessage msg)
  {
    System.out.println(CL+".handleSysMsgAsync("+msg+")");
    switch(msg.getAnswerType())
    {
      case 12: // TERMINATE
      {
        System.out.println(CL+".handleSysMsgAsync("+msg+"): TERMINATE");
        break;
      }
      case 122: // FOCUS
      {
        System.out.println(CL+".handleSysMsgAsync("+msg+"): FOCUS");
        break;
      }
      case 1: // ISMASTER
      {
        System.out.println(CL+".handleSysMsgAsync("+msg+"): ISMASTER");
        // This message's own state: the sync step may already hold a later one.
        Boolean isMaster=new Boolean(msg.isMaster());
        System.out.println("\told: "+previousIsMaster);
        System.out.println("\tnew: "+isMaster);
        // The first ISMASTER answer only records a baseline. Listeners are notified only on a
        // later change.
        if(previousIsMaster==null) // previous master state not defined yet
        {previousIsMaster=isMaster;break;} // don't notify 
        if(!previousIsMaster.equals(isMaster))
        {
          for(int i=0;i<contList.size();i++) // notify on state change
          {
            ((TControlListener)contList.elementAt(i)).masterChanged(isMaster(),getMasterName());
          }
          previousIsMaster=isMaster;
        }
        break;
      }
      case 5: // PARTICIPANTS
      {
        System.out.println(CL+".handleSysMsgAsync("+msg+"): PARTICIPANTS");
        // This message's own list: the sync step may already hold a later one.
        Vector participants=msg.getParticipants();
        System.out.println("\told: "+vectorToString(previousParticipants));
        System.out.println("\tnew: "+vectorToString(participants));
        if(previousParticipants==null) // previous participants state not defined yet
        {
          previousParticipants=participants;
          break;
        } 
        Object s;
        // Leave notifications are sent before join notifications. Names are compared with equals.
        for(int i=0;i<previousParticipants.size();i++) // look if someone has left
        {
          s=previousParticipants.elementAt(i); // get previous participant
          if(!participants.contains(s))
          {
            for(int j=0;j<contList.size();j++) // notify about participant's leave
            {((TControlListener)contList.elementAt(j)).participantLeft((String)s);}
          }
        }
        for(int i=0;i<participants.size();i++) // look if someone has joined
        {
          s=participants.elementAt(i); // get current participant
          if(!previousParticipants.contains(s))
          {
            for(int j=0;j<contList.size();j++) // notify about joined participant
            {((TControlListener)contList.elementAt(j)).participantJoined((String)s);}
          }
        }
        previousParticipants=participants;
        break;
      }
      case 60: // JOIN
      {
        System.out.println(CL+".handleSysMsgAsync("+msg+"): JOIN");
        
        byte[] b=msg.getData();
        ByteArrayInputStream bais=new ByteArrayInputStream(b);
        DataInputStream is=new DataInputStream(bais);
        try
        {
          // JOIN layout is byte result, int uid, int pos, then a length-prefixed name. The result
          // byte is only logged.
          byte result=is.readByte();
          int uid=is.readInt();
          int pos=is.readInt();
          String name=getStringForBv(is);
          System.out.println("\t["+result+"]("+name+","+pos+","+uid+")");
          // notify all listeners that this user has connected
          for(int i=0; i<bvList.size();i++)
          {
            ((BvListener)bvList.elementAt(i)).connected(name,pos,uid);
          }
        }
        catch(IOException ioe)
        {
          System.err.println(CL+".handleSysMsgSync("+msg+")"+
            ": error processing JOIN message!: "+ioe);
          ioe.printStackTrace();
        }
        break;
      }
      case 62: // LEAVE
      {
       System.out.println(CL+".handleSysMsgAsync("+msg+"): LEAVE");       
        // notify all listeners that succesfully disconnected
          
          for(int i=0; i<bvList.size();i++)
          {
            ((BvListener)bvList.elementAt(i)).disconnected();
          }
          break;
      }
      case 61: // NEW
      {
         System.out.println(CL+".handleSysMsgAsync("+msg+"): NEW");
                byte[] b=msg.getData();
        ByteArrayInputStream bais=new ByteArrayInputStream(b);
        DataInputStream is=new DataInputStream(bais);
        try
        {
          // NEW and DELETE use int uid, int pos, then a length-prefixed name.
          int uid=is.readInt();
          int pos=is.readInt();
          String name=getStringForBv(is);
          System.out.println("\t("+name+","+pos+","+uid+")");
          // notify all listeners that exactly one user has joined
          for(int i=0; i<bvList.size();i++)
          {
            ((BvListener)bvList.elementAt(i)).participantJoined(name,pos,uid);
          }
        }
        catch(IOException ioe)
        {
          System.err.println(CL+".handleSysMsgSync("+msg+")"+
            ": error processing NEW message!: "+ioe);
          ioe.printStackTrace();
        }
        break;
      }
      case 63: // DELETE
      {
          System.out.println(CL+".handleSysMsgAsync("+msg+"): DELETE");

           byte[] b=msg.getData();
        ByteArrayInputStream bais=new ByteArrayInputStream(b);
        DataInputStream is=new DataInputStream(bais);
        try
        {
          int uid = is.readInt();
          int pos=is.readInt();
          String name=getStringForBv(is);
          System.out.println("\t("+name+","+pos+","+uid+")");
          // notify all listeners that exactly one user has left
          for(int i=0; i<bvList.size();i++)
          {
            ((BvListener)bvList.elementAt(i)).participantLeft(name,pos,uid);
          }
        }
        catch(IOException ioe)
        {
          System.err.println(CL+".handleSysMsgSync("+msg+")"+
            ": error processing DELETE message!: "+ioe);
          ioe.printStackTrace();
        }
          break;
      }

    }
  }
  
  /**
   * Reads length-prefixed byte string and constructs string object.
   */
  private String getStringForBv(DataInputStream is) throws IOException
  {
    // A one-byte length is read. Negative lengths are rejected, so a name holds at most 127 bytes.
    // It is decoded with the platform default charset.
    int len = is.readByte();
    if (len < 0) throw new IOException("invalid string length: " + len);
    byte[] b = new byte[len];
    is.readFully(b);
    return new String(b);
  }
  
  /**
   * Send AppEventMessage through the TLAgent.
   */
  void send(AppEventMessage msg)
  {
    System.err.println(CL+".send("+msg+")");
    lAgent.send(msg);
  }
  
  /**
   * Send data to the specified channel.
   */
  public void send(int channelId,byte[] data)
  {
    System.out.println(CL+".send("+channelId+",byte["+data.length+"])");
    byte b[]=new byte[data.length+1];
    // Only the low 8 bits of channelId are kept. For example, 200 becomes -56, and channel 3 with
    // data {9,8} is sent as {3,9,8}.
    b[0]=(byte)channelId;
    System.arraycopy(data,0,b,1,data.length);
    lAgent.send(new AppEventMessage(31,b));
  }
  
  /**
   * Send data to the specified channel, but only to selected participants.
   */
  public void selectiveSend(int channelId,String[] naddr,byte[] data)
  {
    System.out.println(CL+".selectiveSend("+channelId+",String["+naddr.length+"],byte["+data.length+"])");
    // All names are resolved before anything is sent. An unknown name throws
    // NoSuchElementException and nothing goes out.
    int[] addr=new int[naddr.length];
    for(int i=0;i<addr.length;i++)
    {addr[i]=getUID(naddr[i]);}
    byte b[]=new byte[data.length+1];
    b[0]=(byte)channelId;
    System.arraycopy(data,0,b,1,data.length);
    lAgent.send(addr,new AppEventMessage(31,b));
  }
  
  /**
   * Sends data throughout non-channel communication.
   */
  public void send(byte[] data)
  {send(NONCHANNEL_CHANNELID,data);}
  
  /**
   * Send non-channel data to selected participants only.
   */
  public void selectiveSend(String[] naddr,byte[] data)
  {selectiveSend(NONCHANNEL_CHANNELID,naddr,data);}
  
  /**
   * Returns uid of specified participant.
   * @param name            user name to get uid for
   * @throws NoSuchElementException    
   *                        there is no such user in the collaboration session
   * @return                uid of specified user
   */
  protected int getUID(String name) throws NoSuchElementException
  {
    System.out.println(CL+".getUID("+name+")");
    // With no cached mapping, a PARTIPUID query is issued. The mapping is filled by the case 125
    // branch of handleSysMsgSync.
    // Read once: a participants change clears partipuids, and a quit query leaves it null.
    Hashtable p=partipuids;
    if(p==null) {sq_partipuid.query(); p=partipuids;}
    Integer uid=p==null?null:(Integer)p.get(name);
    if(uid==null)
    throw new NoSuchElementException(name);
    System.out.println(CL+".getUID("+name+")="+uid);
    return uid.intValue();
  }
  
  /**
   * Returns user name for this agent.
   */
  public String getUserName()
  {
    System.out.println(CL+".getUserName()");
    if(userName==null) sq_userName.query();
    System.out.println(CL+".getUserName()="+userName);
    return userName;
  }
  
  /**
   * Return a vector of names of collaborating users.
   */
  protected Vector getParticipants()
  {
    System.out.println(CL+".getParticipants()");
    if(participants==null) sq_participants.query();
    System.out.println(CL+".getParticipants()="+vectorToString(participants));
    return participants;
  }
  
  /**
   * Return an array of names of collaborating users.
   */
  public String[] getParticipantNames()
  {
    System.out.println(CL+".getParticipantNames()");
    return vectorToStringArray(getParticipants()); // already utilizes sq_participants
  }
  
  /**
   * Return a name of the user currently in control role.
   */
  public String getMasterName()
  {
    System.out.println(CL+".getMasterName()");
    if(masterName==null) sq_masterName.query();
    System.out.println(CL+".getMasterName()="+masterName);
    return masterName;
  }
  
  /**
   * Return true if this agent has control.
   */
  public boolean isMaster()
  {
    System.out.println(CL+".isMaster()");
    if(isMaster==null) sq_isMaster.query();
    System.out.println(CL+".isMaster()="+isMaster);
    // Unboxing throws NullPointerException if isMaster is still null after the query.
    return isMaster.booleanValue();
  }
  
  /**
   * Return true if audio is available.
   */
  public boolean isAudioAvailable()
  {
    return mellatix.tango.structures.LocalBase.isAudioAvailable();
  }
  
  // conversions methods 

  private static String[] vectorToStringArray(Vector v)
  {
    // A null vector yields null, which arrayToString prints as "{}".
    if (v == null) return null;
    String[] r = new String[v.size()];
    for(int i=0; i<r.length; i++)
    {
      r[i] = v.elementAt(i).toString();
    }
    return r;
  }
  
  /**
   * Returns string for specified array using specified strings as beginning,
   * separator between array elements and end.
   * @param o               array to convert, may be null
   * @return                string containing string representation of array
   */
  private static String arrayToString(Object[] o,String pre,String delim,String suf)
  {
    // For a null array, s only sizes the buffer and no elements are appended. For example,
    // {"a","b"} gives "{a,b}".
    int s=0;
    if(o!=null) s = o.length;
    else s=6;
    StringBuffer sb = new StringBuffer(s * 10);
    if(pre!=null) sb.append(pre);
    if(o!=null)
    {
      for(int i=0; i<s; i++)
      {
        sb.append(o[i].toString());
        if(i<s-1) sb.append(delim);
      }
    }
    if(suf!=null) sb.append(suf);
    return sb.toString();
  }
  
  /** 
   * Returns string for specified array using default format.
   * @see #arrayToString(Object[],String,String,String)
   */
  private static String arrayToString(Object[] o)
  {return arrayToString(o,"{",",","}");}

  private static String vectorToString(Vector v)
  {
    return arrayToString(vectorToStringArray(v));
  }

  /** Return human readable string representing this object. */
  public String toString()
  {
    // The getters used here may issue queries when their values are not cached yet.
    return CL+"[userName="+getUserName()+",isMaster="+isMaster()+
      ",lAgent="+lAgent+"]";
  } 
  

  // Prints the API version
  public static void main(String[] args)
  {
     System.out.println(getVersion());
  }
}
