/*
 * Records logged-in participants in three parallel Vectors: user ID, host name and IP address,
 * where one position describes one user. Every method is synchronized on the instance, so an
 * indexOf lookup and the read or removal at that position cannot interleave with another thread's
 * change. Each UID appears at most once because addParticipant refuses duplicates.
 */
package mellatix.tango.structures;

import java.util.Vector;

import mellatix.tango.test.Log;

/**
 * 
 * Participants Class
 * <p>Vector containing data on logged in participants
 */

public class Participants{

   /**
    * vector of participant's UID
   */
   private Vector UIDVector;

   /**
    * vector of Participant's host names
   */
   private Vector HostVector;

   /**
    * vector of Participant's IP addresses
   */
   private Vector IPVector;
   
   public Participants() {
      UIDVector=new Vector();
      HostVector=new Vector();
      IPVector=new Vector();
    }
    
   /**
    * A UID already present is not replaced; the host it is logged in from is logged instead.
    * Example: adding user 7 twice keeps the first host and IP.
    */
   public synchronized void addParticipant(int uid, String host, String ip) {
      Integer asint=new Integer(uid);
      int pos=UIDVector.indexOf(asint);
      if (pos==-1) {
          UIDVector.addElement(asint);
          HostVector.addElement(host);
          IPVector.addElement(ip);
      } else {
          Log.out.println("Participants: user "+uid+" already logged in from host "+(String)HostVector.elementAt(pos) +" , cannot add",2);
      }
   }
   
   public synchronized void deleteParticipant(int uid) {
      Integer asint=new Integer(uid);
      int pos=UIDVector.indexOf(asint);
      if (pos!=-1) {
          UIDVector.removeElementAt(pos);
          HostVector.removeElementAt(pos);
          IPVector.removeElementAt(pos);
      } else {
          Log.out.println("Participants: user "+uid+" is not logged in, cannot remove",2);
      }
   }

   /**
    * Returns null, after logging, when the user is not logged in; getIP follows the same rule.
    */
   public synchronized String getHost(int uid) {
      String result;
      Integer asint=new Integer(uid);
      int pos=UIDVector.indexOf(asint);
      if (pos!=-1) {
          result=(String)HostVector.elementAt(pos);
      } else {
          result=null;
          Log.out.println("Participants: user "+uid+" is not logged in, cannot get host",2);
      } 
      return result;
   }
    
   public synchronized String getIP(int uid) {
      String result;
      Integer asint=new Integer(uid);
      int pos=UIDVector.indexOf(asint);
      if (pos!=-1) {
          result=(String)IPVector.elementAt(pos);
      } else {
          result=null;
          Log.out.println("Participants: user "+uid+" is not logged in, cannot get ip",2);
      } 
      return result;
   }
    
   /**
    * Returns the internal UID vector itself, so callers see later additions and removals, and any
    * change made through it would leave the host and IP vectors misaligned.
    */
   public synchronized Vector getUsers() {
      return UIDVector;
   }
    
   public synchronized boolean isLoggedIn(int uid) {
      Integer asint=new Integer(uid);
      if (UIDVector.contains(asint)) return true;
      else return false;
   }

   /**
    * Prints the UID and host only; IP addresses are not listed.
    */
   public synchronized void list() {
      Log.out.println("Participants ****************",2);
      for (int i=0; i<UIDVector.size(); i++) {
         Integer uidValue=(Integer) UIDVector.elementAt(i);
         String hostName=(String) HostVector.elementAt(i);
         Log.out.println("User "+uidValue+" host "+hostName,2);
      }
   }
      
}
