package mellatix.tango.structures;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;
import mellatix.tango.threads.ThreadOut;

/**
   This Class represents one communication session.
   It holds a Hashtable which maps application IDs (AIDs) to ThreadOuts. Once a
   message is received for such application it send it out via the associated
   ThreadOut.
   @see ThreadOut
   @see ComSessionTable
 */

public class ComSession {

    /**
     * Maps Integer AIDs to the ThreadOut their messages go through.
     */
    Hashtable ThreadTable = new Hashtable();

    /**
        Adds an application and the ThreadOut that shall be used for it to this
        hashtable.
        @param out a ThreadOut
        @param aid an AID
     */
    public void addApplication(ThreadOut out, int aid) {
        // A null ThreadOut is logged and nothing is added.
        if (out==null) {
            Log.out.println("ComSession: thread parameter invalid, " +
                            "cannot add",2);
            return;
        }
        Integer app = new Integer(aid);
        // A duplicate AID keeps its first ThreadOut.
        if (!ThreadTable.containsKey(app))
            ThreadTable.put(app, out);
        else
            Log.out.println("ComSession: application already in" +
                            " session, cannot add",2);
    }


    /**
        Removes the passed application from this hashtable.
        @param aid an AID
     */
    public void removeApplication(int aid) {
        Integer app = new Integer(aid);
        if (ThreadTable.containsKey(app))
            ThreadTable.remove(app);
        else
            Log.out.println("ComSession: application " + aid + " does not exist, " +
                            "cannot remove",2);
    }


    /**
        Sends the specified message to all applications in this session but the
        one the message was received from.
        @param m to be demulti-/broadcasted
        @see ThreadOut
     */
    public synchronized void send(Message m) {
        // Only EventMessages can be sent; any other type throws here.
        EventMessage evm = (EventMessage) m;
        byte[] data = evm.getData();
        int aid = evm.getAID();
        // send into all applications except the sender
        for (Enumeration allapps = ThreadTable.keys(); allapps.hasMoreElements();) {
            Integer app = (Integer) allapps.nextElement();
            // The sender is skipped by comparing AIDs; every other member gets its own message.
            if (app.intValue() != aid) {
                // Each new EventMessage carries the recipient's AID with the sender's data.
                m = new EventMessage(app, data);
                ((ThreadOut) ThreadTable.get(app)).putMessage(m);
            }
        }
    }


    /**
        Prints a list of all applications within this session.
     */

    public void list() {
        for (Enumeration allapps = ThreadTable.keys();
             allapps.hasMoreElements();) {
            Log.out.println("AID " + allapps.nextElement(),2);
        }
    }

    /**
     * Returns the enumeration of application id's attached to this session
     * @return the Enumeration
     */
    public Enumeration getApps(){
    	return ThreadTable.keys();
    }

}
