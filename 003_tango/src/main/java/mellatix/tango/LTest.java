/*
 * Prints a series of license keys from LicenseGenerator: one unlimited key, seven evaluation keys
 * built from two numbers and a host address, and two universal commercial keys. It then
 * initializes LicenseManager and prints the type, allowed users, validity and expiration date that
 * the manager reports, followed by the local host address. Any exception stops the run after its
 * stack trace is printed.
 */
package mellatix.tango;

import java.net.InetAddress;
import java.util.Calendar;

import mellatix.tango.server.LicenseGenerator;
import mellatix.tango.server.LicenseManager;
import mellatix.tango.test.Log;

public class LTest
{
    public final static void main (String[] args)
    {
        LicenseGenerator generator = new LicenseGenerator();
        // Each generated key is held here only long enough to be printed.
        String matchingKey;
        try
        {
            Log.init("berek.log",5);
        
            System.out.println("unlimited: "+generator.getUnlimitedLicense());
      
            matchingKey=generator.getEvaluationLicense(2,2000,InetAddress.getLocalHost().getHostAddress());
            System.out.println("evaluation1: "+matchingKey);
            // This is the only evaluation key that is not built from the local host address.
            matchingKey=generator.getEvaluationLicense(1,2001,"203.0.113.10");
            System.out.println("evaluation2: "+matchingKey);
           
            matchingKey=generator.getEvaluationLicense(0,1999,InetAddress.getLocalHost().getHostAddress());
            System.out.println("evaluation3: "+matchingKey);
       
            matchingKey=generator.getEvaluationLicense(11,1998,InetAddress.getLocalHost().getHostAddress());
            System.out.println("evaluation4: "+matchingKey);
        
      
            matchingKey=generator.getEvaluationLicense(3,1999,InetAddress.getLocalHost().getHostAddress());
            System.out.println("evaluation5: "+matchingKey);
            // These are the same arguments as evaluation1, so the two printed keys can be compared
            // for the same input.
            matchingKey=generator.getEvaluationLicense(2,2000,InetAddress.getLocalHost().getHostAddress());
            System.out.println("evaluation6: "+matchingKey);
            matchingKey=generator.getEvaluationLicense(10,1998,InetAddress.getLocalHost().getHostAddress());
            System.out.println("evaluation7: "+matchingKey);
      
             matchingKey=generator.getUniversalCommercialLicense(1);
            System.out.println("commercial: "+matchingKey);
            matchingKey=generator.getUniversalCommercialLicense(78);
            System.out.println("universal c: "+matchingKey);
      
            // init is called once, before any of the getInstance queries below.
            LicenseManager.init();
            System.out.println("type: "+LicenseManager.getInstance().getLicenseType());
            System.out.println("allowed users: "+LicenseManager.getInstance().getAllowedUsers());
            System.out.println("valid: "+LicenseManager.getInstance().isValid());
            Calendar exp=LicenseManager.getInstance().getExpirationDate();
            // A null expiration date prints nothing here.
            if (exp!=null) System.out.println(exp.getTime());
            System.out.println(InetAddress.getLocalHost().getHostAddress());
        }
        catch(Exception e)
        {e.printStackTrace();}
    }
    
}
