/*
 * Provides one process-wide logging PrintWriter held in the static fields out and err, which
 * init() must create before any other code writes to them. Both init variants make err the same
 * object as out, so error and normal output share one stream. The printXXX methods write fixed
 * KEY=value audit lines for server start, logins and sessions whatever the level. The println and
 * print overloads that take a level drop a message whose level is above the configured one. The
 * string constants are status values for those audit lines.
 */
package mellatix.tango.test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class Log extends PrintWriter {
    /**
     * Null until init() runs, so any use before that throws NullPointerException.
     */
    public static Log out = null;
    public static Log err = null;
    private int level;
    
    public final static String OK = "OK";
    public final static String FAILED = "FAILED";
    public final static String LOCAL = "LOCAL";
    public final static String REMOTE = "REMOTE";
    public final static String NONE = "NONE";
    public final static String CONN_BROKEN = "CONNECTION_BROKEN";
    public final static String FAILED_DENIED = "FAILED_DENIED";
    public final static String FAILED_REMOTEDENIED = "FAILED_REMOTEDENIED";
    public final static String FAILED_PRESENT = "FAILED_PRESENT";
    public final static String TIMEOUT = "TIMEOUT";
    public final static String FAILED_PASSWORD = "FAILED_PASSWORD";
    public final static String FAILED_LICENSE_EXPIRED = "FAILED_LICENSE_EXPIRED";
    public final static String FAILED_LIMIT_EXCEEDED = "FAILED_LIMIT_EXCEEDED";
    public final static String UNLIMITED = "UNLIMITED";

    /**
     * FileOutputStream overwrites an existing file of that name; if opening fails, the IOException
     * leaves out and err as they were.
     */
    public static void init(String filename, int level) throws IOException {
	FileOutputStream f = new FileOutputStream(filename);

	out = new Log(f, level);
	err = out;
    }

    public static void init(int level) throws IOException {
	out = new Log(System.out, level);
	err = out;
    }

    private Log(OutputStream s, int level) throws IOException {
	// Autoflush is on, so each println flushes at once; plain print calls are not flushed until a
	// later println.
	super(s, true);
	this.level = level;
    }

    // SERVER_INIT = central server starts
    public void printSERVER_INIT(String version, String realm, String ip,
				 int masterport, String pwdsec, String company,
				 String contact, String license, String limit,
				 String status, Date timestamp) {
	// Server start is written as three lines prefixed SERVER_INIT1, 2 and 3; the HOST key carries
	// the realm argument and EXPDATE carries the license argument.
	println("SERVER_INIT1: " + 
		"VERSION=" + version +
		" HOST=" + realm +
		" IP=" + ip +
		" PORT=" + masterport +
		" STATUS=" + status);
	println("SERVER_INIT2: " +
		"PASSWORDS=" + pwdsec +
		" EXPDATE=" + license +
		" LIMIT=" + limit +
		" TIME=" + timestamp);
	println("SERVER_INIT3: " +
		"COMPANY=" + company + 
		" CONTACT=" + contact);
    }

    // USER_LOGIN
    public void printUSER_LOGIN(String name, int uid, String usrstat, 
				String host, String ip, String status, 
				Date ts) {
	println("USER_LOGIN: " + 
		"NAME=" + name +
		" UID=" + uid + 
		" USRSTAT=" + usrstat +
		" HOST=" + host +
		" IP=" + ip +
		" STATUS=" + status +
		" TIME=" + ts);
    }

    // USER_LOGOUT
    public void printUSER_LOGOUT(String name, int uid, String status, 
				 Date ts) {
	println("USER_LOGOUT: " + 
		"NAME=" + name + 
		" UID=" + uid + 
		" STATUS=" + status +
		" TIME=" + ts);
    } 

    // SESSION_START
    public void printSESSION_START(String name, int uid, int at, int sid,
				   String status, Date ts) {
	println("SESSION_START: " + 
		"NAME=" + name + 
		" UID=" + uid + 
		" AT=" + at +
		" SID=" + sid +
		" STATUS=" + status +
		" TIME=" + ts);
    }

    // SESSION_TERM
    public void printSESSION_TERM(String name, int uid, int at, int sid,
				  String status, Date ts) {
	println("SESSION_TERM: " + 
		"NAME=" + name + 
		" UID=" + uid + 
		" AT=" + at +
		" SID=" + sid +
		" STATUS=" + status +
		" TIME=" + ts);
    }

    // SESSION_JOIN
    public void printSESSION_JOIN(String name, int uid, String masterName, 
				  int masterID, int at, int sid, int aid,
				  String type, String status, Date ts) {
	println("SESSION_JOIN: " + 
		"NAME=" + name + 
		" UID=" + uid + 
		" MASTER=" + masterName + 
		" MUID=" + masterID + 
		" AT=" + at +
		" SID=" + sid +
		" AID=" + aid +
		" STATUS=" + status +
		" TIME=" + ts);
    }

    // SESSION_LEAVE
    public void printSESSION_LEAVE(String name, int uid, 
				   String masterName, int masterID,
				   int at, int sid, int aid,
				   String type, String status, Date ts) {
	println("SESSION_LEAVE: " + 
		"NAME=" + name + 
		" UID=" + uid + 
		" MASTER=" + masterName + 
		" MUID=" + masterID + 
		" AT=" + at +
		" SID=" + sid +
		" AID=" + aid +
		" STATUS=" + status +
		" TIME=" + ts);
    }

    // Debugging methods
    public void println(String s, int level2) {
	// A higher level2 means more detail: with level 2 configured, messages of level 1 and 2 are
	// written and level 3 is dropped.
	if (level2 <= level) {
	    println(s);
	}
    }

    public void print(String s, int level2) {
	if (level2 <= level) {
	    print(s);
	}
    }
}
