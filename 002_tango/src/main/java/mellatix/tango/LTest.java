/*
 * Prints a general licence string from LicenseGenerator, then the type, validity, expiration date
 * and allowed users reported by the LicenseManager singleton, and finally the local host address.
 */
package mellatix.tango;

import java.net.InetAddress;
import java.util.Calendar;

import mellatix.tango.server.LicenseGenerator;
import mellatix.tango.server.LicenseManager;
import mellatix.tango.test.Log;

/**
 *
 * Class only for testing
 */

public class LTest {

    public static final void main(String[] argv) {
	LicenseGenerator lg=new LicenseGenerator();
	
	try {
	    Log.init("berek.log", 5);

	    System.out.println("general7: "
			       + lg.getGeneralLicense(10, 11, 1998, 12,
						      "0.0.0.0"));
	    
	    // init has to run before getInstance is used.
	    LicenseManager.init();
	    System.out.println("type: "
			       + LicenseManager.getInstance().getLicenseType());
	    System.out.println("valid: "
			       + LicenseManager.getInstance().isValid());
	    Calendar c=LicenseManager.getInstance().getExpirationDate();
	    // Allowed users are printed only when an expiration date exists.
	    if(c!=null) {
		System.out.println(c.getTime());
		System.out.println(LicenseManager.getInstance().getAllowedUsers());
	    }
	    System.out.println(InetAddress.getLocalHost().getHostAddress());
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }
}
