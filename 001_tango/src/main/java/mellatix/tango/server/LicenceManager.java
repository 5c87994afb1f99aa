package mellatix.tango.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.GregorianCalendar;

import mellatix.tango.test.Log;

/**
 * This class (singleton) is used to read a given Licence key from
 * a file and determine if the current server's Licence key is valid.
 */
public class LicenceManager {

     private static LicenceManager instance = null;

     public static void init() throws IOException {
       instance = new LicenceManager();
     }

     public static LicenceManager getInstance() {
       return instance;
     }

    /** Licence instance */
    private Licence lc;
    
    private LicenceManager() throws IOException {
	lc = new Licence(readLicence(), InetAddress.getLocalHost().getHostAddress());
    }
    

    /**
     * returns the expiration date of the Licence, if known
     */
    public final GregorianCalendar getExpirationDate() {

	return lc.getExpirationDate();
    }

    /**
     * returns the allowed count of user, if known
     */
    public final int getAllowedUsers() {

	return lc.getAllowedUsers();
    }

    /**
     * returns the type of validated Licence
     */
    public final int getLicenceType() {

	return lc.getLicenceType();
    }

    /**
     * is a Licence known to be valid?
     */
    public final boolean isValid() {

	return lc.isValid();
    }

    /** reads the first line of the file "licence" */
    private String readLicence() throws IOException {
        File licence = new File("licence");
        FileReader fileIn = new FileReader(licence);
        BufferedReader buffrIn = new BufferedReader(fileIn);
        
        String result;
        try {
            result = buffrIn.readLine();
        } catch (Exception e) {
	    Log.out.println("LicenceManager: "+e, 3);
            result = null;
        }

        return result;
    }
}
