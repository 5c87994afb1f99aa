/*
 * Reads and rewrites a colon-separated text file with one record per user: name, hashed password,
 * status, full name and e-mail. Lookups reopen and scan the file on every call, skipping lines
 * that start with '#', a space or a newline. They split each line with getField, which finds
 * colons through getPosition. addEntry and removeEntry move the file to a ".tmp" copy, stream it
 * back into a fresh file with the change applied, then delete the copy. Passwords are stored as
 * the text form of a SHA digest from getEncPasswd, and passwordOK compares a given password
 * against that form.
 */
package mellatix.tango.server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Hashtable;

import mellatix.tango.test.Log;

public class PasswdManager
{

    /* ..................................................................... */

    private String passwdFilename;
    /**
     * Shared by every getEncPasswd call; digest() resets it after each use, so one hash never
     * carries bytes into the next.
     */
    private MessageDigest md;

    /**
     * Field numbers for getField, counted from 1 in the order the fields appear on a line.
     */
    public static final int NAME = 1;
    public static final int PASSWORD = 2;
    public static final int STATUS = 3;
    public static final int FULLNAME = 4;
    public static final int EMAIL = 5;
    /**
     * Equals EMAIL because the e-mail is the fifth and last field; getField uses it as the field
     * count and lets that field run to the end of the line.
     */
    public static final int ENUMBER = 5;

    /* ..................................................................... */

    public PasswdManager(String passwdFilename) throws IOException {
        this.passwdFilename = passwdFilename;
        try {
            // If no SHA provider exists, the trace is printed and md stays null, so any later
            // hashing in passwordOK or addEntry would throw.
            this.md = MessageDigest.getInstance("SHA");
        } catch (Exception e) {
            e.printStackTrace(mellatix.tango.test.Log.err);
        }
    }

    /**
     * Must be the last call: with the file name cleared, later lookups fail to open the file and
     * return null, and edits throw.
     */
    public void close() {
        this.passwdFilename = null;
        this.md = null;
    }

    public String getPassword(String userName) {
        return get(userName, PASSWORD);
    }

    public String getStatus(String userName) {
        return get(userName, STATUS);
    }

    public String getFullName(String userName) {
        return get(userName, FULLNAME);
    }

    public String getEMail(String userName) {
        return get(userName, EMAIL);
    }

    public Hashtable getPasswordEntries() {
        return getEntries(PASSWORD);
    }

    public Hashtable getStatusEntries() {
        return getEntries(STATUS);
    }

    public Hashtable getFullNameEntries() {
        return getEntries(FULLNAME);
    }

    public Hashtable getEMailEntries() {
        return getEntries(EMAIL);
    }

    public boolean passwordOK(String userName,
			      String password)
    {
	// An empty given password and an empty stored password match without hashing; otherwise the
	// given one is hashed and compared as text, so a missing user or a null password gives false.
	boolean result = false;
	String p = getPassword(userName);
	if (password!=null && p!=null) {
	    if (password.length()==0 && p.length()==0)
		result = true;
	    else {
		result = getEncPasswd(password).equals(p);
	    }
	}
	return (result);
    }

    public void addEntry(String userName,
			 String password,
			 String userStatus,
			 String fullName,
			 String email)
	throws IOException
    {
	boolean flagAdded = false;
	String userField = null;
	// Any null argument makes the call return without touching the file.
	if (userName==null ||
	    password==null ||
            userStatus==null ||
            fullName==null ||
            email==null) {
            return;
        }
        String encp = getEncPasswd(password);
	String fn = passwdFilename;
	String backup = fn+".tmp";
	File oldFile = new File(backup);
	File passwdFile = new File(fn);
	// The live file is moved aside first so the new one can be written under the original name. If
	// it did not exist, opening the copy fails below, aline stays null and the output holds only
	// the new record.
	passwdFile.renameTo(oldFile);
	BufferedReader oldStream = null;
	String aline = null;
	try {
	    FileReader oldFR = new FileReader(oldFile);
	    oldStream = new BufferedReader(oldFR);
	    aline = oldStream.readLine();
	} catch (FileNotFoundException fnfe) {
	}
	passwdFile = new File(fn);
	FileWriter w = new FileWriter(passwdFile);
	BufferedWriter bw = new BufferedWriter(w);
	// A colon inside any field but the e-mail would shift the later fields when the line is parsed
	// back.
	String sout = userName+":"+encp+":"
	    +userStatus+":"+fullName+":"+email;
	while(aline!=null) {
	    if (aline.startsWith("#")) {
		bw.write(aline,0,aline.length());
		bw.newLine();
		bw.flush();
		try {
		    aline = oldStream.readLine();
		} catch (Exception io) {
		    io.printStackTrace(mellatix.tango.test.Log.err);
		}
		continue;
	    }
	    // A line with fewer than four colons gives a null name and is not copied, so rewriting
	    // drops it.
	    userField = getField(aline,NAME);
	    if (userField!=null) {
		// Every line whose name matches is replaced, so duplicate entries for one user all become
		// the new record.
		if (userField.equals(userName)) {
		    flagAdded = true;
		    bw.write(sout,0,sout.length());
		    bw.newLine();
		    bw.flush();
		} else {
		    bw.write(aline,0,aline.length());
		    bw.newLine();
		    bw.flush();
		}
	    }
	    try {
		aline = oldStream.readLine();
	    } catch (Exception io) {
		io.printStackTrace(mellatix.tango.test.Log.err);
	    }
	}
	// A user not found in the old file is appended after all the other lines.
	if (!flagAdded) {
	    bw.write(sout,0,sout.length());
	    bw.newLine();
	    bw.flush();
	}
	if (oldStream!=null) oldStream.close();
	bw.close();
	// The temporary copy is removed only after the new file is closed.
	oldFile.delete();
    }

    public void removeEntry(String userName)
	throws IOException
    {
        if (userName==null) return;
	String fn = passwdFilename;
	String backup = fn+".tmp";
	File oldFile = new File(backup);
	File passwdFile = new File(fn);
	// Uses the same rename-and-copy scheme as addEntry; lines naming the user, and lines with
	// fewer than four colons, are simply not written back.
	passwdFile.renameTo(oldFile);
	BufferedReader oldStream = null;
	String aline = null;
	try {
	    FileReader oldFR = new FileReader(oldFile);
	    oldStream = new BufferedReader(oldFR);
	    aline = oldStream.readLine();
	} catch (FileNotFoundException fnfe) {
	}
	passwdFile = new File(fn);
	FileWriter w = new FileWriter(passwdFile);
	BufferedWriter bw = new BufferedWriter(w);
	String userField = null;
	while(aline!=null) {
	    if (aline.startsWith("#")) {
		bw.write(aline,0,aline.length());
		bw.newLine();
		bw.flush();
		try {
		    aline = oldStream.readLine();
		} catch (Exception io) {
		    io.printStackTrace(mellatix.tango.test.Log.err);
		}
		continue;
	    }
	    userField = getField(aline,NAME);
	    if (userField!=null)
	      {
		if (!userField.equals(userName))
		  {
		    bw.write(aline,0,aline.length());
		    bw.newLine();
		    bw.flush();
		  }
	      }
	    try {
		aline = oldStream.readLine();
	    } catch (Exception io) {
		io.printStackTrace(mellatix.tango.test.Log.err);
	    }
	}
	if (oldStream!=null) oldStream.close();
	bw.close();
	oldFile.delete();
    }

    /* ..................................................................... */

    private String getEncPasswd(String password)
    {
	// Joins the signed decimal value of each digest byte with dots, so bytes -12, 5 and 100 give
	// "-12.5.100"; this text is what the file stores and what passwordOK compares.
	StringBuffer strbuf = new StringBuffer();
	md.update(password.getBytes());
	byte[] digArray =  md.digest();
	int i = 0;
	// Stops one byte early so the last value is appended without a trailing dot.
	for (i=0;i<digArray.length-1;i++) {
	    strbuf.append(String.valueOf(digArray[i])+".");
	}
	strbuf.append(String.valueOf(digArray[i]));
	return (strbuf.toString());
    }

    /**
     * Maps each user name to one field of its line. Returns null when the file is missing, and a
     * later line for the same name overwrites an earlier one.
     */
    public Hashtable getEntries(int searchTag)
    {
	FileReader r = null;
	BufferedReader stream = null;
	String aline = null;
	String userField = null;
	String s = null;
	Hashtable result = new Hashtable();
        try {
	    File passwdFile = new File(passwdFilename);
	    r = new FileReader(passwdFile);
	    stream = new BufferedReader(r);
        } catch (FileNotFoundException fnfe) {
	    return (null);
        } catch (Exception e) {
            e.printStackTrace(mellatix.tango.test.Log.err);
	    return (null);
	}

        while (true) {
            try {
                aline = stream.readLine();
            } catch (Exception io) {
		mellatix.tango.test.Log.out.println("PasswdManager: "+io,2);
		aline = null;
		// A read error ends the whole process with status 1 rather than returning a partial map.
		System.exit(1);
            }
	    if (aline==null) break;
	    if ((aline.startsWith("#")) || (aline.startsWith(" ")) 
		|| (aline.startsWith("\n"))) {
		continue;
	    }
	    userField = getField(aline,NAME);
	    s = getField(aline,searchTag);
	    if (userField!=null) {
		if (s==null) {
		    mellatix.tango.test.Log.out.println(
		        "PasswdManager: user has null password",2);
		    s = new String("");
		}
		result.put(userField,s);
		s = null;
	    }
        }
	try {
	    stream.close();
	} catch (IOException e) {
	    e.printStackTrace(mellatix.tango.test.Log.err);
	}
	return (result);
    }

    /**
     * Returns the requested field of the first line whose name equals userName, or null when the
     * file is missing or no valid line matches.
     */
    private String get(String userName, int searchTag)
    {
	FileReader r = null;
	String aline = null;
	String userField = null;
	String s = null;
        try {
	    File passwdFile = new File(passwdFilename);
	    r = new FileReader(passwdFile);
        } catch (FileNotFoundException fnfe) {
	    return (null);
        } catch (Exception e) {
            e.printStackTrace(mellatix.tango.test.Log.err);
	    return (null);
        }
	BufferedReader stream = new BufferedReader(r);
	while(true) {
	    try {
		aline = stream.readLine();
	    } catch (Exception io) {
		mellatix.tango.test.Log.out.println("PasswdManager: "+io,2);
		aline = null;
		System.exit(1);
	    }
	    if ((aline ==null))
		break;
	    if ((aline.startsWith("#")) || (aline.startsWith(" "))
		|| (aline.startsWith("\n"))) {
		continue;
	    }
	    userField = getField(aline,NAME);
	    if ((userField!=null) && (userField.equals(userName)))
		s = getField(aline,searchTag);
	    // Stops at the first match; an empty field comes back as the empty string, not null, so it
	    // also ends the scan.
	    if ( (aline==null) || (s!=null))
		break;
	}
	try {
	    stream.close();
	} catch (IOException e) {
	    e.printStackTrace(mellatix.tango.test.Log.err);
	}
	return (s);
    }

    /**
     * For "bob:x:admin:Bob B:b@e", with colons at 3, 5, 11 and 17, NAME gives substring(0,3) "bob"
     * and PASSWORD gives substring(4,5) "x". EMAIL takes everything after position 17, "b@e", so
     * any extra colons stay inside the e-mail.
     */
    private String getField(String aline, int index)
    {
	String result = null;
        int posBefore = -1;
        int posNext = -1;
	int numOfParams = ENUMBER;
	int lengthOfSeparator = 1;

	/* a valid line has one separator less than it has fields */
	posBefore = getPosition(aline,numOfParams-1);
	// A line with fewer than four colons is invalid and yields null for every field.
	if (posBefore==-1) return null;
	switch (index) {
	    case NAME: posBefore = 0;
		       posNext = getPosition(aline,index);
		       if (posNext!=-1) {
			   result =
			     aline.substring(posBefore,posNext);
		       }
		       break;
	    case ENUMBER: posBefore = getPosition(aline,index-1);
		          posNext = aline.length();
   	           	  if (posBefore!=-1) {
                          result =
                          aline.substring(posBefore + lengthOfSeparator,
  				     posNext);
		       	  }
		       	  break;
	    default: posBefore = getPosition(aline,index-1);
		     posNext = getPosition(aline,index);
   	             if ((posBefore!=-1) && (posNext!=-1)) {
                         result =
                         aline.substring(posBefore + lengthOfSeparator,
  				     posNext);
		     }
	}
	return (result);
    }

    /**
     * Returns the position of the index-th colon, or -1 once one is missing; index 0 returns 0.
     * Each search starts one past the previous hit, so a colon at position 0 is never counted.
     */
    private int getPosition(String aline,int index)
    {
	int posBefore = 0;
	int posNext = 0;
	while ((index>0) && (posNext!=-1)) {
            posNext = aline.indexOf(":",posBefore+1);
            posBefore = posNext;
            index--;
        }
	return(posNext);
    }

}

/* ..................................................................... */

/* End of PasswdManager.java */
