/*
 * Loads the user table from ./users.txt into a PasswdManager and prints the values of its
 * password, status, full-name and e-mail tables. It then prints one line per key of the e-mail
 * table, joining the four fields looked up for that key. Finally it removes the entry "wacek" and
 * prints the passwordOK result for three name/password pairs. Any exception prints its stack trace
 * and ends the run.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.server.PasswdManager;
import mellatix.tango.test.Log;

/** 
 *  Test programs for PasswdManager.
 */

public class DTest
{
 
  public static void main(String args[])
  {
    PasswdManager pm;
    Enumeration e;
    Hashtable h;
    
    try
    {
      Log.init(4);
      pm = new PasswdManager("./users.txt");
      
      e = pm.getPasswordEntries().elements();
      while (e.hasMoreElements())
      {
        System.out.println((String)e.nextElement());
      }
      e = pm.getStatusEntries().elements();
      while (e.hasMoreElements())
      {
        System.out.println((String)e.nextElement());
      }
      e = pm.getFullNameEntries().elements();
      while (e.hasMoreElements())
      {
        System.out.println((String)e.nextElement());
      }
      h = pm.getEMailEntries();
      e = h.elements();
      while (e.hasMoreElements())
      {
        System.out.println((String)e.nextElement());
      }
      e = h.keys();
      while (e.hasMoreElements())
      {
        String key;
        key = (String)e.nextElement();
        System.out.println(key + " " + pm.getPassword(key) + 
          " " + pm.getStatus(key) + " " + pm.getFullName(key) + " " +
          pm.getEMail(key));
      }
      pm.removeEntry("wacek");
      System.out.println(pm.passwordOK("luk","luk"));
      System.out.println(pm.passwordOK("henryk","henryk"));
      System.out.println(pm.passwordOK("tadeusz","tadeusz"));
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
        return;
    }
    
  }

  /**
   * Prints the string length and then the numeric byte value at each character index of its
   * platform-encoded form, all on one line with no separators.
   */
  private static void printPWD(String pwd)
  {
    System.out.print(pwd.length());
    if (pwd == null) return;
    for (int i=0; i<pwd.length(); i++)
    {
      System.out.print(pwd.getBytes()[i]);
    }
    System.out.println("");
  }
        
  
}
