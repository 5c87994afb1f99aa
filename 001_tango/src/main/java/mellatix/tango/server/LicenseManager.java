package mellatix.tango.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.GregorianCalendar;

import mellatix.tango.test.Log;

/**
 * This class (singleton) is used to read a given License key from
 * a file and determine if the current server's License key is valid.
 */
public class LicenseManager {

     private static LicenseManager instance = null;

     public static void init() throws IOException {
       instance = new LicenseManager();
     }

     public static LicenseManager getInstance() {
       return instance;
     }

    /** License instance */
    private License lc;
    
    private LicenseManager() throws IOException {
	lc = new License(readLicense(), InetAddress.getLocalHost().getHostAddress());
    }
    

    /**
     * returns the expiration date of the License, if known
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
     * returns the type of validated License
     */
    public final int getLicenseType() {

	return lc.getLicenseType();
    }

    /**
     * is a License known to be valid?
     */
    public final boolean isValid() {

	return lc.isValid();
    }

    /** reads the first line of the file "license" */
    private String readLicense() throws IOException {
        File license = new File("license");
        FileReader fileIn = new FileReader(license);
        BufferedReader buffrIn = new BufferedReader(fileIn);
        
        String result;
        try {
            result = buffrIn.readLine();
        } catch (Exception e) {
	    Log.out.println("LicenseManager: "+e, 3);
            result = null;
        }

        return result;
    }
}
