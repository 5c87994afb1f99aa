/*
 * Turns one asynchronous control exchange into a blocking call. The constructor builds a one-byte
 * request carrying the code. request() sends it through the owning TAgent and waits on this
 * object's monitor until another thread calls response(), which stores the answer, sets the flag
 * and wakes the waiter.
 */
package mellatix.tango;

import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.messages.CAppRequestEventMessage;

class Semo
{
  private static final String CL = "Semo";
  CAppRequestEventMessage msg;
  
  TAgent tn;
  byte code;
  boolean waiting;
  boolean response_available;
  
  CAppAnswerEventMessage res;
  
  public Semo(TAgent tn,byte code)
  {
    this.code = code;
    this.tn = tn;
    
    byte[] data = new byte[1];
    data[0] = code;
    msg = new CAppRequestEventMessage(data);
    
    waiting= false;
    response_available = false;
  }
  
  public synchronized void response(CAppAnswerEventMessage msg)
  {
    res = msg;
    response_available = true;
    notifyAll();
  }
 
  public CAppAnswerEventMessage request()
  {
    synchronized(this)
    {
      waiting = true;
      // Clearing the flag before sending makes the waiter ignore an answer left over from an
      // earlier call.
      response_available = false;
    }
    
    tn.send(msg);
    
    synchronized(this)
    {
      try
      {
        while ((!response_available)||(res==null))
        {
          wait();
        }
      }
      catch (Exception e) {}
      
      waiting = false;
    }
    
    return res;
  }
  
  public String toString()
  {
    return "Semo[" + code + "]";
  }
}
