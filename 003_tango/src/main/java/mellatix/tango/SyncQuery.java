package mellatix.tango;

import mellatix.tango.messages.CAppAnswerEventMessage;

/**
 * Synchronous query for one control code: query sends the code and waits
 * for the answer; quit releases a waiting query and makes later ones return
 * at once, with null.
 */
final class SyncQuery extends Semo
{
  private Thread waiter;
  private boolean quit;

  public SyncQuery(TAgent agent,byte code)
  {super(agent,code);}

  public CAppAnswerEventMessage query()
  {
    synchronized(this)
    {
      if(quit) return null;
      waiter=Thread.currentThread();
    }
    try
    {return request();}
    finally
    {
      synchronized(this)
      {
        waiter=null;
        // clears the interrupt of a quit that came after the answer
        if(quit) Thread.interrupted();
      }
    }
  }

  public synchronized void quit()
  {
    quit=true;
    // request() ends its wait when interrupted
    if(waiter!=null) waiter.interrupt();
  }
}
