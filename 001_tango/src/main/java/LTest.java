/*
 * Prints four licence strings from LicenceGenerator: unlimited, evaluation, commercial and
 * universal commercial, the evaluation and commercial ones built with this host's IP address. It
 * then initialises LicenceManager and prints the licence type, the allowed user count, the
 * expiration date when one is returned, and the host address. Logging goes to berek.log, and any
 * exception prints a stack trace.
 */
import java.net.InetAddress;
import java.util.Calendar;

import mellatix.tango.server.LicenceGenerator;
import mellatix.tango.server.LicenceManager;
import mellatix.tango.test.Log;

public class LTest
{
  public static final void main(String args[])
  {
    LicenceGenerator lg;

    lg = new LicenceGenerator();
    try
    {
      Log.init("berek.log", 5);
      System.out.println("unlimited: " + lg.getUnlimitedLicence());
      System.out.println("evaluation: " + lg.getEvaluationLicence(0, 1999,
        InetAddress.getLocalHost().getHostAddress()));
      System.out.println("commercial: " + lg.getCommercialLicence(100,
        InetAddress.getLocalHost().getHostAddress()));
      System.out.println("universal c: " + lg.getUniversalCommercialLicence(78));
      LicenceManager.init();
      System.out.println("type: " + 
        LicenceManager.getInstance().getLicenceType());
      System.out.println("allowed users: " + 
        LicenceManager.getInstance().getAllowedUsers());
      Calendar c = LicenceManager.getInstance().getExpirationDate();
      if (c != null)
      {
        System.out.println(c.getTime());
      }
      System.out.println(InetAddress.getLocalHost().getHostAddress());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
