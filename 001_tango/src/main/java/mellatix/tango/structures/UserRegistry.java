package mellatix.tango.structures;

import java.util.Hashtable;
import java.util.Vector;

import mellatix.tango.test.Log;
import mellatix.tango.threads.ThreadIn;

/**
 * The connections to the central server and the users logged in on them,
 * as the connections report them.
 */
public class UserRegistry {
    private static final String CL = "UserRegistry";
    private Vector connections = new Vector();
    private Hashtable users = new Hashtable(); // UID -> ThreadIn

    public synchronized void connect(ThreadIn in) {
	connections.addElement(in);
	Log.out.println(CL + ".connect(): #connections=" + connections.size(), 2);
    }

    public synchronized void addUser(int uid, ThreadIn in) {
	users.put(new Integer(uid), in);
	Log.out.println(CL + ".addUser(" + uid + "): #users=" + users.size(), 2);
    }

    /** the connection ends; uid is 0 when no user was logged in on it */
    public synchronized void removeUser(int uid, ThreadIn in) {
	if (users.get(new Integer(uid)) == in)
	    users.remove(new Integer(uid));
	connections.removeElement(in);
	Log.out.println(CL + ".removeUser(" + uid + "): #users=" + users.size(), 2);
    }
}
