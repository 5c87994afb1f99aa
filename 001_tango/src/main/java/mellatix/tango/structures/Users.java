package mellatix.tango.structures;

import java.io.IOException;
import java.util.Hashtable;

import mellatix.tango.server.PasswdManager;
import mellatix.tango.test.Log;

/**
 * The users logged in to the central server: names and UIDs (UIDs start at
 * 1). When passwords are used, status, full name, e-mail and password come
 * from the password file.
 */
public class Users {
    private static final String CL = "Users";

    /** the password file named on the server's command line */
    public static String passwordFile;

    private Hashtable names = new Hashtable(); // UID -> name
    private Hashtable uids = new Hashtable(); // name -> UID
    private int nextUID = 1;
    private PasswdManager pm = null;

    public Users(boolean importUsers) {
	if (importUsers) {
	    try {
		pm = new PasswdManager(passwordFile);
	    } catch (IOException e) {
		Log.err.println(CL + ": password file " + passwordFile + ": " + e, 1);
	    }
	}
    }

    /**
     * Adds a user under a new UID; host and ip are not kept here (the
     * participants table holds them).
     */
    public synchronized void addUser(String name, String host, String ip) {
	Integer uid = new Integer(nextUID++);
	names.put(uid, name);
	uids.put(name, uid);
    }

    public synchronized void removeUser(int uid) {
	String name = (String) names.remove(new Integer(uid));
	if (name != null)
	    uids.remove(name);
    }

    /** returns the name of the user, null when not logged in */
    public synchronized String getName(int uid) {
	return (String) names.get(new Integer(uid));
    }

    /** returns the UID of the user, -1 when not logged in */
    public synchronized int getUID(String name) {
	Integer uid = (Integer) uids.get(name);
	return (uid == null) ? -1 : uid.intValue();
    }

    public synchronized int getUsersNumber() {
	return names.size();
    }

    public boolean passwdUsed() {
	return pm != null;
    }

    public boolean checkPasswd(String name, String passwd) {
	return pm.passwordOK(name, passwd);
    }

    public String getStatus(String name) {
	return passwdUsed() ? pm.getStatus(name) : null;
    }

    public String getFullName(String name) {
	return passwdUsed() ? pm.getFullName(name) : null;
    }

    public String getEMail(String name) {
	return passwdUsed() ? pm.getEMail(name) : null;
    }

    /** returns the privilege of the user: the status in the password file */
    public String getPriv(int uid) {
	String status = getStatus(getName(uid));
	return (status == null) ? Log.NONE : status;
    }
}
