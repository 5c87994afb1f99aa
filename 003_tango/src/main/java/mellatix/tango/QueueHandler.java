package mellatix.tango;

import java.util.Vector;

public final class QueueHandler implements Runnable
{
  private static final String CL="QueueHandler";
  private String name;
  private Handler handler;
  private Vector queue;
  private boolean isRunning;
  
  /** 
   * Constructor creates new QueueHandler with 
   * specified <code>handler</code> and <code>name</code>.
   * Queue handler does not work until it is started.
   * @see QueueHandler#run
   */
  public QueueHandler(String name, Handler handler)
  {
    this.name=name; this.handler=handler;
    queue=new Vector();
    isRunning=false;
  }
  
  /** Returns name of this queue handler. */
  public String getName()
  {return name;}
  
  /** Adds new element to this handler for processing. */
  public void add(Object o)
  {
    System.out.println(name+".add("+o+")");
    synchronized(queue)
    {queue.addElement(o);queue.notifyAll();}
  }
  
  /** 
   * Executes queue handler: processes messages in this queue handler
   * in dedicated thread. 
   * Processing is done by delegating messages to the connected 
   * <code>handler</code>. Messages are provided in the same order
   * they were added. 
   */
  public void run()
  {
    System.out.println(name+": started");
    Object m; isRunning=true; 
    while(true)
    {
      try
      {
        synchronized(queue)
        {
          // This loops rather than waiting once, so a wakeup with an empty queue goes back to
          // waiting. A wakeup from stop leaves the loop because isRunning is now false.
          while(queue.size()==0 && isRunning)
          {queue.wait();}
          // After stop, elements still in the queue are left unprocessed.
          if(!isRunning) break;
          // Elements are taken from the front, so they are handled in the order add appended them.
          m=queue.elementAt(0); queue.removeElementAt(0);
        }
        System.out.println(name+": processed: "+m);
        // The handler runs outside the queue lock, so add does not block while a slow handler
        // works.
        handler.handle(m);
      }
      catch(InterruptedException ie)
      {
        System.err.println(name+": unexpected interruption!");
        ie.printStackTrace();
      }
      catch(RuntimeException re)
      {
        // a failing handler loses its message only, the queue goes on
        System.err.println(name+": handler failed: "+re);
        re.printStackTrace();
      }
    }
    System.out.println(name+": finished.");
  }
  
  /**
   * Returns true if this queue handler is running.
   * Queue handler is considered running even if 
   * it is just waiting for new messages.
   * @see #stop
   */
  public boolean isRunning() 
  {return isRunning;}
  
  /**
   * Stops this thread from running. New messages from this moment 
   * will not be further processed.
   */
  public void stop()
  {
    // The flag is cleared before the notify so the woken thread sees it and exits.
    isRunning=false; 
    synchronized(queue)
    {queue.notify();}
  }
  /** Returns human readable string for this queue handler. */
  public String toString()
  {return "QueueHandler["+name+"]";}
  
}
