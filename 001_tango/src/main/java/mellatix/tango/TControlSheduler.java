package mellatix.tango;

import java.util.Vector;

import mellatix.tango.messages.CAppAnswerEventMessage;

/** queues control messages and passes them one by one to the agent. */
class TControlSheduler implements Runnable   {	

   /**
    * Messages are handled strictly in arrival order, one at a time, on the thread running run().
    */
   private final static String CL = "TControlSheduler";
	
	/** messages queue. */
	Vector queue;

	/** handler reference. */
	TAgent agent;

	/** synchronized flag; set from the start, so a stop() before run() begins is kept. */
	boolean isRunning = true;

	/** C'tor. */
	TControlSheduler (TAgent _agent) {
		queue = new Vector();
		agent = _agent;
	}
	
	/** puts the message in the synchronized messages queue. */
	void add (CAppAnswerEventMessage msg) {
		System.out.println (CL+".add("+msg+")");
		synchronized (queue) {
			queue.addElement (msg);
			queue.notify ();
		}
	}
	
	/** implements Runnable. */
	public void run () {
		while (isRunning) {
			CAppAnswerEventMessage msg = null;
			try {
				// The wait loop rechecks the queue after every wake-up, so a stray wake-up or the
				// notify from stop() never reads an empty queue.
				synchronized (queue) {
					// wait if the queue is empty
					while (queue.size() == 0 && isRunning) {
						queue.wait ();
					}
					// check if stopped
					if (!isRunning) {
						return;
					}
					msg = (CAppAnswerEventMessage) queue.elementAt (0);
					queue.removeElementAt (0);
				}	
				// call the handle
				System.out.println (CL+".run(): processed: "+msg);
				// Handled outside the lock, so add() is not held up while the agent works.
				agent.handleControl(msg);
			} catch (InterruptedException ex) {
				System.err.println (CL+": exception in processing control message!: "+msg);
				ex.printStackTrace ();
			}
		}		
	}
	
	/** stops the scheduler. */
	void stop () {
		// Cleared before notify, so the woken thread returns; messages still queued are never
		// handled.
		isRunning = false;
		synchronized (queue) {
			queue.notify ();						
		}
	}	
}
