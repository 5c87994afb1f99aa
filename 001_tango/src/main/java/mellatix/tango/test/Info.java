/*
 * Writes a level-2 debug listing of the registered applications, taking the application, user and
 * session tables from the DbThread. It prints one line per application and adds " master" when
 * that application's user is the master of its session.
 */
package mellatix.tango.test;

import mellatix.tango.structures.Applications;
import mellatix.tango.structures.DbSessions;
import mellatix.tango.structures.Users;
import mellatix.tango.threads.ComThread;
import mellatix.tango.threads.DbThread;

// debugging info about the threads handling
public class Info {
    ComThread comThread;
    DbThread dbThread;

    public Info(ComThread c, DbThread d) {
	comThread = c;
	dbThread = d;
    }

    public void listApplications() {
	Applications apps = dbThread.getApplications();
	Users usr = dbThread.getUsers();
	DbSessions dbs = dbThread.getSessions();

	Log.out.println("APPLICATIONS",2);
	// Entry i of the AID, SID, UID and Enabled vectors describes one application; the loop is
	// bounded by AIDVector alone, so the other three must be at least as long.
	for (int i = 0; i < apps.AIDVector.size(); i++) {
	    Integer aid = (Integer)apps.AIDVector.elementAt(i);
	    Integer sid = (Integer)apps.SIDVector.elementAt(i);
	    Integer uid = (Integer)apps.UIDVector.elementAt(i);
	    Boolean enabled = (Boolean)apps.Enabled.elementAt(i);
	    String user = usr.getName(uid);
	    int masterUID = dbs.getMaster(sid);
	    dbs.getType(sid); // result unused

	    Log.out.print("AID: " + aid.intValue() +
			  " SID: " + sid.intValue() + 
			  " user: " + user +
			  " enabled: " + enabled, 2);

	    if (uid.intValue() == masterUID) {
		Log.out.println(" master",2);
	    } else {
		Log.out.println("",2);
	    }
	} // end for
    }
}
