package mellatix.tango.threads;

import mellatix.tango.structures.Applications;
import mellatix.tango.structures.DbSessions;
import mellatix.tango.structures.Participants;
import mellatix.tango.structures.Users;
import mellatix.tango.test.Log;

// The database thread keeps the tables for applications, participants,
// users and sessions and hands them out to the other threads.
public class DbThread extends Thread {
    private static final String CL = "DbThread";
    /**
     * Created once in the constructor; the getters return these same objects, so all callers share
     * them.
     */
    Applications apps;
    Participants part;
    Users usr;
    DbSessions dbs;

    public DbThread(boolean importUsers) { // passed on to the user table
	apps = new Applications();
	part = new Participants();

	// importUsers is passed on to the Users constructor unchanged.
	if (importUsers == true) {
	    usr = new Users(true);
	} else {
	    usr = new Users(false);
	}

	dbs = new DbSessions();
    }
    
    /**
     * Only logs and returns; the tables remain reachable through the getters after the thread
     * ends.
     */
    public void run() { 
	Log.out.println("DbThread.run()",2);
    }

    public synchronized Applications getApplications() {
	return apps;
    }

    public synchronized Participants getParticipants() {
	return part;
    }

    public synchronized Users getUsers() {
	return usr;
    }

    public synchronized DbSessions getSessions() {
	return dbs;
    }

    /**
     * notify requires holding the monitor, hence synchronized; it wakes one thread waiting on this
     * DbThread.
     */
    public synchronized void wake() {
	notify();
    }
  
}
