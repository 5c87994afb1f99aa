package mellatix.tango.structures;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.test.Log;
import mellatix.tango.threads.ThreadOut;

/**
   This Class represents a hashtable of ComSession.
   Furthermore it allows (Message) multi- and broadcasting through its putMessage()
   method. The hashtable used here is SessionTable. Each ComSession has an ID and can be
   addressed via this ID. Additionally for a fast access it is sufficient to reference the
   AID of the application. Thus, here is a also a Hashtable AppTable which maps the AIDs of
   applications to the IDs of its ComSession.
   @see ComSession
 */

public class ComSessionTable {

    /** Constant containing the class name for tracing purposes. */
    private static final String CL = "ComSessionTable";


    /**
     * SessionTable maps session IDs to ComSessions; AppTable maps AIDs to session IDs, so
     * findSession needs two lookups.
     */
    private Hashtable SessionTable = new Hashtable();
    private Hashtable AppTable = new Hashtable();

    /**
     * Adds a session to the collection of sessions.
     * @param sid
     */

    public void addSession(int sid) {
        // Created even when the session exists; it is then discarded.
        ComSession comsession = new ComSession();
        Integer session = new Integer(sid);

        if (!SessionTable.containsKey(session)) {
            try{
                SessionTable.put(session,comsession);
            }catch (Exception e){
                Log.err.println("ComSessionTable.addSession(): session parameter invalid, " +
                      "cannot add" + e,2);
                e.printStackTrace(Log.err);
            }
        }
        else {
            // A duplicate ID keeps the existing ComSession and its applications.
            Log.err.println("ComSessionTable.addSession(): session " + session +
                              " already exist, cannot add",2);
        }
    }

    /**
        Retrieves the ComSession which is associated with the specified Session and adds the
        specified AID to it. Furthermore it stores the mapping from the AID to the session.
        @param sid A SessionID
        @param out
        @param aid An AID
     */

    public void addApplication(int sid, ThreadOut out, int aid) {

        Integer session = new Integer(sid);
        Integer app = new Integer(aid);
        ComSession comsession = (ComSession) SessionTable.get(session);

        if (comsession != null) {
            Log.out.println("ComSessionTable.addApplication(): application " + aid +
                              "added to session " + sid,2);
            comsession.addApplication(out, aid);
            // An AID already mapped keeps its first session, so messages from it keep going there.
            if (!AppTable.containsKey(app)) {
                AppTable.put(app, session);
            }
        }
        else {
            Log.err.println("ComSessionTable.addApplication(): session " + sid +
                              " does not exist, cannot add",2);
        }
    }

    /**
        Retrieves for the specified AID its ComSession
        @return the corresponding ComSession. If there is none it returns null.
        @param aid An AID
        @see ComSession
     */

    private ComSession findSession(int aid) {
        Integer app = new Integer(aid);
        Integer session = (Integer) AppTable.get(app);
        ComSession comsession = null;

        // Returns null if the AID is unmapped or its session has been removed.
        if (session != null)
            comsession = (ComSession) SessionTable.get(session);
        else {
            Log.err.println("ComSessionTable.findSession(): application " + aid +
                              " does not exist, cannot find session",2);
        }
        return(comsession);
    }

    /**
        Removes the specified AID from the ComSession it is associated with it.
        @param aid An AID
     */
    public void removeApplication(int aid) {
        Integer app = new Integer(aid);
        ComSession comsession = findSession(aid);

        if (comsession != null) {
            comsession.removeApplication(aid);
            // The AID mapping is dropped only after the ComSession has lost the application.
            AppTable.remove(app);
        }
        else {
            Log.err.println("ComSessionTable.removeApplication(): application " + aid +
                              " does not exist",2);
        }
    }

    /**
        Removes the specified session and the mappings of its applications
        from this table.
        @param sid A SessionID
     */
    public void removeSession(int sid) {
        Integer session = new Integer(sid);
        // remove returns the dropped ComSession, so its applications can still be listed below.
        ComSession comsession = (ComSession) SessionTable.remove(session);

        if (comsession != null) {

        	Enumeration apps = comsession.getApps();
        	while(apps.hasMoreElements()){
        		// Unmapping the AIDs lets them be added to another session later, since
        		// addApplication skips AIDs already mapped.
        		AppTable.remove(apps.nextElement());
        	}

        }
        else {
            Log.out.println("ComSessionTable.removeSession(): sesion " + sid +
                              " does not exist!",2);
        }
    }


    /**
        Calls the findSession method and sends its message through the
        ComSession found to all its members. The message is an EventMessage.
        @param m
        @see ComSession
     */
    public synchronized void putMessage(Message m) {
        // Routing uses the sender's AID; ComSession.send then skips the sender itself.
        EventMessage em = (EventMessage) m;
        int aid = em.getAID();
        ComSession comsession = findSession(aid);

        if (comsession != null)
            comsession.send(m);
        else
            Log.err.println("ComSessionTable.putMessage(): application " + aid +
                             " does not exist!",2);
    }


    /**
        Is used for testing purposes. Prints a list of all AIDs of all sessions.
     */
    public void list() {
        Enumeration eh = SessionTable.keys();
        // Relies on keys() and elements() of the unchanged table walking the entries in the same
        // order.
        Enumeration ee = SessionTable.elements();

        Log.out.println("ComSessionTable: Table of sessions:",2);

        while (eh.hasMoreElements()) {
            Log.out.println("Sesssion " + eh.nextElement() + " *****************",2);
            ComSession sess = (ComSession) ee.nextElement();
            sess.list();
        }
    }
}
