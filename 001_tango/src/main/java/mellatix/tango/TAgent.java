/*
 * Connects a Tango agent to the lower layer lAgent. Outgoing data gets a one-byte channel prefix
 * and leaves as type-31 messages, and incoming type-31 messages lose the prefix and go to that
 * channel's TDataListeners. Type-30 answers first pass through handleSyncControl, which fills
 * cached session fields and wakes the matching Semo so blocking getters return. They are then
 * queued on a TControlSheduler running on its own thread. handleControl compares control answers
 * with remembered state and tells TControlListeners about master, audio and participant changes.
 */
package mellatix.tango;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.structures.LocalBase;

/**
 *  Allows Tango enabled agent to interact with network, by receiving and 
 *  sending data and information about the status of Tango session. 
 */

public class TAgent implements TLListener
{
  private static final String CL = "TAgent";
  /**
   * Channel ids travel as a single byte, so only -128 to 127 can reach listeners. This is the
   * lowest of them and is used for data not tied to a channel.
   */
  public static final int NONCHANNEL_CHANNELID = -128;
  private static final byte PARTIPUID = (byte)125;
  private static final byte AUDIO_OFF = (byte)121;
  private static final byte AUDIO_ON = (byte)123;
  
  /** Table of channels with TDataListeners. */
  protected Hashtable channels = new Hashtable();
 
  /** Table of control data listeners. */
  protected Vector contList = new Vector();
  
  /** Signifies whether audio data should be sent between clients. */
  private boolean isAudioAvailable;
  
  /** Contains participant names vs corresponding UIDs. */
  private Hashtable partipuids = new Hashtable();
  
  protected String userName;
  protected String masterName;
  protected Boolean isMaster;
  protected String hostName;
 
  private TLAgent lAgent;
  
  /**
   * Each Semo's code matches a case in handleSyncControl, which hands the answer back to it.
   */
  private Semo s_isMaster;
  private Semo s_masterName;
  private Semo s_userName;
  private Semo s_participants;
  
  private Semo s_partipuid;
  
  private TControlSheduler tScheduler;
  
  /**
   * Master flag as last seen by handleControl, so listeners hear only of changes.
   */
  private boolean v_isMaster;
  /**
   * Participant list from the previous update, diffed against each new list to find who joined or
   * left.
   */
  private Vector v_participants;
  
  public TAgent(TLAgent lAgent)
  {
    isAudioAvailable = true;
    this.lAgent = lAgent;
    
    // The scheduler thread starts and the agent is registered with lAgent before the participants
    // request below, which blocks until an answer arrives.
    tScheduler = new TControlSheduler(this);
    s_isMaster = new Semo(this,(byte)1);
    s_masterName = new Semo(this,(byte)3);
    s_userName = new Semo(this,(byte)2);
    s_participants = new Semo(this,(byte)5);
    
    s_partipuid = new Semo(this,PARTIPUID);
  
    (new Thread(tScheduler)).start();
       
    this.lAgent.add(this);
    v_participants = getParticipants();
  }
  
  public void exit()
  {
    lAgent.exit();
  }
  
  /**
    Adds TDataListener to given channel.
    @param channelId
    @param msg_l
  */
  public void addTDataListener(int channelId, TDataListener msg_l)
  {
    // Listeners are grouped per channel in a Vector created on first use. Removing before adding
    // keeps one copy per channel and moves a re-added listener to the end.
    Integer chId = new Integer(channelId);
    Vector v = (Vector)channels.get(chId);
    if (v == null)
    {
      v = new Vector();
      channels.put(chId,v);
    }
    v.removeElement(msg_l);
    v.addElement(msg_l);
  }
  
  /**
    Adds TDataListener to non-channel control data.
  */
  public void addTDataListener(TDataListener msg_l)
  {
    addTDataListener(NONCHANNEL_CHANNELID,msg_l);
  }
  
  /**
    Removes TDataListener from all channels.
    @param msg_l
  */
  public void removeTDataListener(TDataListener msg_l)
  {
    Enumeration e = channels.elements();
    while (e.hasMoreElements())
    {
      Vector v = (Vector)e.nextElement();
      v.removeElement(msg_l);
    }
  }
  
  /**
    Adds TControlListener to TAgent.
    @param c_l
  */
  public void addTControlListener(TControlListener c_l)
  {
    contList.removeElement(c_l);
    contList.addElement(c_l);
  }
  
  /**
    Removes TControlListener from TAgent.
    @param c_l
  */
  public void removeTControlListener(TControlListener c_l)
  {
    contList.removeElement(c_l);
  }
  
  /**
    Receive message from lower layers.
    @param msg
  */
  public final void receive(AppEventMessage msg)
  {
    if (msg.getType() == 31)
    {
      // The first byte is the channel id and the rest is the payload: {2,7,8} gives channel 2 and
      // payload {7,8}.
      byte[] data = msg.getData();
      byte channelId = data[0];
      int l = data.length - 1;
      
      byte[] tdata = new byte[l];
      System.arraycopy(data,1,tdata,0,l);
    
      Vector v = (Vector)channels.get(new Integer(channelId));
    
      if (v != null)
      {
        v = (Vector)v.clone(); // a listener may remove itself while it is told
        for (int i=0;i<v.size();i++)
        {
          TDataListener msg_l = (TDataListener)v.elementAt(i);
          msg_l.receive(tdata);
        }
        
        return;
      }
    }
    else if (msg.getType() == 30)
    {
      CAppAnswerEventMessage answm = null;
      try
      {
        // handleSyncControl runs on the receiving thread first, so cached fields are set and
        // blocked getters woken before the answer is queued. A type-30 message that is not a
        // CAppAnswerEventMessage is logged and dropped.
        answm = (CAppAnswerEventMessage)msg;
        handleSyncControl(answm);
        tScheduler.add(answm);
      } catch (ClassCastException e)
      {
        System.err.println(CL + ".receive(" + msg + "): " + e);
        return;
      }
    }
  }
  
  /**
   * Records session data from an answer and only then wakes the Semo for that answer type, so the
   * field is already set when the blocked getter reads it.
   */
  private final void handleSyncControl(CAppAnswerEventMessage answm)
  {
    switch(answm.getAnswerType())
    {
      case 1:
        // A master answer clears the cached master name, so the next getMasterName asks again.
        masterName = null;
        isMaster = new Boolean(answm.isMaster());
        s_isMaster.response(answm);
        break;
        
      case 2:
        userName = answm.getUsername();
        s_userName.response(answm);
        break;
        
      case 3:
        masterName = answm.getMastername();
        s_masterName.response(answm);
        break;
        
      case 5:
        s_participants.response(answm);
        break;
        
      case PARTIPUID:
        // The payload is a run of (int uid, UTF name) pairs read until the stream is empty. The
        // table is rebuilt from scratch, and a read error keeps the pairs read so far.
        byte[] data = answm.getData();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        partipuids.clear();
        try
        {
          while (dis.available()>0)
          {
            Integer uid = new Integer(dis.readInt());
            String name = dis.readUTF();
            partipuids.put(name,uid);
          }
        } catch (IOException e)
        {
          System.err.println(CL + ": error processing PARTIPUID message!: " + e);
          e.printStackTrace();
        }
        
        s_partipuid.response(answm);
        break;
    }  
  }
  
  /**
   * Tells TControlListeners what a control answer changed. Master and participant events fire only
   * on a change, while every audio answer is passed on.
   */
  final void handleControl(CAppAnswerEventMessage answm)
  {
    switch (answm.getAnswerType())
    {
      case 1:
        if (answm.isMaster() != v_isMaster)
        {
          v_isMaster = !v_isMaster;
          for (int i=0;i<contList.size();i++)
          {
            TControlListener c_l = (TControlListener)contList.elementAt(i);
            // Listeners receive isMaster() and getMasterName(), which may block to fetch values
            // that are not cached.
            c_l.masterChanged(isMaster(),getMasterName());
          }
        }
        break;
        
      case AUDIO_OFF:
        // AUDIO_OFF falls through: audio counts as available only for AUDIO_ON, and listeners
        // receive the inverse as audioRequested.
        ;
      case AUDIO_ON:
        isAudioAvailable = answm.getAnswerType() == AUDIO_ON;
        for (int i=0;i<contList.size();i++)
        {
          TControlListener c_l = (TControlListener)contList.elementAt(i);
          c_l.audioRequested(!isAudioAvailable);
        }
        break;
        
      case 5:
        // Statuses are compared by reference below, which works because each map value is one of
        // these three objects.
        Integer JOINED = new Integer(1);
        Integer LEFT = new Integer(2);
        Integer STAYED = new Integer(3);
        Vector v_new = answm.getParticipants();
        Hashtable h_new = new Hashtable();
        // With no earlier list, the new one is just stored and no events fire.
        if (v_participants == null)
        {
          v_participants = v_new;
          return;
        }
        
        // Example: old [a,b] and new [b,c] mark c JOINED, a LEFT and b STAYED, so listeners hear
        // participantJoined(c) and participantLeft(a), and b produces nothing.
        for (int i=0;i<v_new.size();i++)
        {
          h_new.put(v_new.elementAt(i),JOINED);
        }
        for (int i=0;i<v_participants.size();i++)
        {
          if (h_new.get(v_participants.elementAt(i)) == null)
          {
            h_new.put(v_participants.elementAt(i),LEFT);
          } else
          {
            h_new.put(v_participants.elementAt(i),STAYED);
          }
        }
        Enumeration e = h_new.keys();
        while (e.hasMoreElements())
        {
          String name = (String)e.nextElement();
          Object o = h_new.get(name);
          if (o==JOINED)
          {
            for (int i=0;i<contList.size();i++)
            {
              TControlListener c_l = (TControlListener)contList.elementAt(i);
              c_l.participantJoined(name);
            }
          } else if (o==LEFT)
          {
            for (int i=0;i<contList.size();i++)
            {
              TControlListener c_l = (TControlListener)contList.elementAt(i);
              c_l.participantLeft(name);
            }
          }
        }
        h_new.clear();
        v_participants = v_new;
        break;
    }
  }  
  
  void send(AppEventMessage msg)
  {
    lAgent.send(msg);
  }
  
  /**
   * Prepends the channel id as one byte, so ids are kept only modulo 256: 300 goes out as 44.
   */
  public synchronized void send(int channelId,byte[] data)
  {
    int l = data.length;
    byte[] procData = new byte[l+1];
    procData[0] = (byte)channelId;
    System.arraycopy(data,0,procData,1,l);
    
    AppEventMessage msg = new AppEventMessage(31,procData);
    lAgent.send(msg);
  }
  
  public synchronized void selectiveSend(int channelId,String[] usernames,byte[] data)
  {
    // A name without a known uid maps to -1, and each unknown name can trigger its own blocking
    // uid request.
    int[] uids = new int[usernames.length];
    for (int i=0;i<uids.length;i++)
    {
      uids[i] = getUID(usernames[i]);
    }
    
    int l = data.length;
    byte[] procData = new byte[l+1];
    procData[0] = (byte)channelId;
    System.arraycopy(data,0,procData,1,l);
    
    AppEventMessage msg = new AppEventMessage(31,procData);
    lAgent.send(uids,msg);
  }
  
  public void send(byte[] data)
  {
    send(NONCHANNEL_CHANNELID,data);
  }
  
  public void selectiveSend(String[] usernames, byte[] data)
  {
    selectiveSend(NONCHANNEL_CHANNELID,usernames,data);
  }
  
  /**
   * Looks the name up in the cached uid table. On a miss it blocks on one refresh request and
   * looks again, returning -1 if the name is still absent.
   */
  private int getUID(String username)
  {
    int uid = -1;
    
    Object o = partipuids.get(username);
    if (o!=null)
    {
      uid = ((Integer)o).intValue();
    } else  //try to get new uid 
    {
      s_partipuid.request();
      o = partipuids.get(username);
      if (o!=null)
      {
        uid = ((Integer)o).intValue();
      }
    }
    
    return uid;
  }

  /** Gets user's nick from a synchronous connection. */
  public String getUserName()
  {
    // The Semo only blocks until the answer arrives; handleSyncControl sets the value itself
    // before the waiter wakes.
    if (userName == null)
    {
      s_userName.request();
    }
    return userName;
  }

  Vector getParticipants()
  {
    // For a TLAgentApplication no request is made and null is returned, which getParticipantNames
    // passes on as null.
    if (lAgent instanceof TLAgentApplication)
    {
      return null;
    }
    CAppAnswerEventMessage mess = s_participants.request();
    return mess.getParticipants();
  }
  
  /** Gets names of all Tango session participants. */
  public String[] getParticipantNames()
  {
    return toStringArray(getParticipants());
  }

  /** Gets master's nick from a synchronous connection. */
  public String getMasterName()
  {
    if (masterName == null)
    {
      s_masterName.request();
    }

    return masterName;
  }
  
  /** Tells if TAgent is master. */
  public boolean isMaster()
  {
    if (isMaster == null)
    {
      s_isMaster.request();
    }
    return isMaster;
  }
  
  public boolean isAudioAvailable()
  {
    // Reads LocalBase, not the isAudioAvailable field that handleControl updates.
    return LocalBase.isAudioAvailable();
  }
  
  //---------- OTHER ---------------------------------------------------------
  
  private static String[] toStringArray(Vector v)
  {
    if (v==null)
    {
      return null;
    }
    
    String[] sa = new String[v.size()];
    for (int i=0;i<sa.length;i++)
    {
      sa[i] = v.elementAt(i).toString();
    }
    return sa;
  }
  
  /**
    Converts array to String using toString() method, 
    optionally inserting a specified separator between the elements.
  */
  private static String arrayToString(Object[] array, 
    String headString, String spacer, String tailString)
  {
    int start, max;
    StringBuffer sb;
    
    // A null array yields only the head and tail strings. Otherwise the elements are joined by
    // spacer, e.g. {a,b} with ", " gives "a, b".
    if (array != null)
    {
      max = array.length;
    }
    else
    {
      max = 6;
    }
    
    start = 0;
    sb = new StringBuffer(max * 10);
    
    if (headString != null)
    {
      sb.append(headString);
    }
    
    if (array!=null)
    {
      for (int i=start;i<max;i++)
      {
        sb.append(array[i].toString());
        if (i < (max-1))
        {
          sb.append(spacer);
        }
      }
    }
    
    if (tailString != null)
    {
      sb.append(tailString);
    }
    
    return sb.toString();
  }

  /**
    Converts array to String using toString() method.
    @param array Object array
  */
  private static String arrayToString(Object[] array)
  {
    return arrayToString(array, null, ", ", null);
  }
  
  public String toString()
  {
    // Both getters may block on a request when their values are not yet cached.
    return "TAgent[userName=" + this.getUserName() + ",isMaster=" + isMaster() + 
      ",lAgent=" + lAgent + "]";
  }
}
