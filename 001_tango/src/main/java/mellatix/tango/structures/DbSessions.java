/*
 * Keeps a table of database sessions in four parallel Vectors: session ID, application type,
 * master, and enabled flag. The entries at one position describe one session. SID lookups find the
 * position with indexOf on the SID vector, then read or write that position in the others, so
 * every add and remove must touch all four vectors to keep them aligned. Position-based getters
 * let callers walk the table from 0 to getSize()-1. SID-based getters report a missing session by
 * logging and returning -1 or false.
 */
package mellatix.tango.structures;

import java.util.Vector;

import mellatix.tango.test.Log;

/**
 * 
 * DbSessions Class
 * <p>Holds data about databases in current MMC session.
 * <p>Vector (sessions table) is filled when startSessions command arrives
 * to CAB. Some data can be changed while the session is active.
 */

public class DbSessions {

   static final private String CL="DbSessions";
   /**
    * application types (same slots as in SIDVector)
   */
   private Vector ATVector;
   
   /**
    * SID 
   */
   private Vector SIDVector;

   /**
    * master
   */
   private Vector MasterVector;

   /**
    * enabled sessions
   */
   private Vector Enabled;
   
   /** 
    * basic constructor
   */
   
   public DbSessions() {
      ATVector=new Vector();
      SIDVector=new Vector();
      MasterVector=new Vector();
      Enabled=new Vector();
   }
    
   /**
    * Appends one entry to each vector, so a new session sits at the same last position in all four
    * and starts disabled; a repeated SID is only logged. Example: on an empty table, addSession(5,
    * 2, 10) places 5, 2, 10 and FALSE at position 0.
    */
   public void addSession(int sid, int at, int mast) {
      Integer sidKey=new Integer(sid);
      Integer atValue=new Integer(at);
      Integer masterValue=new Integer(mast);
      Boolean enabledValue=Boolean.FALSE;
      int pos=SIDVector.indexOf(sidKey);
      if (pos==-1) {
          SIDVector.addElement(sidKey);
          ATVector.addElement(atValue);
          MasterVector.addElement(masterValue);
          Enabled.addElement(enabledValue);         
      } else {
         Log.out.println("DbSessions.addSession(): session "+sid+" already exists!",2);
      }
   }
   
   /**
    * Removing the same position from all four vectors shifts later entries down equally, which
    * keeps them aligned; positions that callers got earlier are stale afterwards.
    */
   public void removeSession(int sid) {      
      Integer sidKey=new Integer(sid);
      int pos=SIDVector.indexOf(sidKey);
      if (pos!=-1 ) {
          SIDVector.removeElementAt(pos);
          ATVector.removeElementAt(pos);
          MasterVector.removeElementAt(pos);
          Enabled.removeElementAt(pos);
      } else {
         Log.err.println("DbSessions.removeSession(): session "+sid+" does not exist!",2);
      }
   }
      
   /**
    * Returns -1 when the SID is absent, so a stored master of -1 cannot be told apart from a
    * missing session.
    */
   public int getMaster(int sid) {
      int result;
      Integer sidKey=new Integer(sid);
      int pos=SIDVector.indexOf(sidKey);
      if (pos!=-1 ) {
          result=((Integer) MasterVector.elementAt(pos)).intValue();
      } else {
         result=-1;
         Log.err.println("DbSessions.getMaster(): session "+sid+" does not exist!",2);
      } 
      return result;
   }

   public void changeMaster(int sid, int newmaster) {      
      Integer sidKey=new Integer(sid);
      Integer masterValue=new Integer(newmaster);
      int pos=SIDVector.indexOf(sidKey);
      if (pos!=-1 ) {
          MasterVector.setElementAt(masterValue,pos);
      } else {
         Log.err.println("DbSessions.changeMaster(): session "+sidKey+" does not exist!",2);
      }
   }
         
   public void list() {
      Log.out.println("DbSessions.list():",2);
      for (int i=0; i<SIDVector.size(); i++) {
         Integer sidValue=(Integer) SIDVector.elementAt(i);
         Integer atValue=(Integer) ATVector.elementAt(i);
         Integer masterValue=(Integer) MasterVector.elementAt(i);
	 Log.out.println(" SID="+sidValue.intValue()+" AT="+atValue.intValue()+" master="+masterValue.intValue(),2);
      }
   }
      
   /**
    * Uses the same lookup as getMaster but reads the type slot; -1 again marks an unknown session.
    */
   public int getType(int sid) {
      int result;
      Integer sidKey=new Integer(sid);
      int pos=SIDVector.indexOf(sidKey);
      if (pos!=-1 ) {
          result=((Integer) ATVector.elementAt(pos)).intValue();
      } else {
          result=-1;
	  Log.err.println("DbSessions.getType(): session "+sid+" does not exist!",2);
      }
      return result;
   }
   
   public int getSize() {
      return SIDVector.size();
   }
   
   /**
    * Positional accessors take an index from 0 to getSize()-1 rather than a SID; an index outside
    * that range makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
    */
   public int getAT(int pos){
      return ((Integer) ATVector.elementAt(pos)).intValue();
   }

   public int getSID(int pos){
      return ((Integer) SIDVector.elementAt(pos)).intValue();
   }

   public int getMasterUID(int pos){
      return ((Integer) MasterVector.elementAt(pos)).intValue();
   }

  public boolean isEnabledIndex(int pos) {
     return ((Boolean) Enabled.elementAt(pos)).booleanValue();
  }
  
  /**
   * Returns false both for a disabled session and for an unknown SID; only the unknown case is
   * logged.
   */
  public boolean isEnabled(int sid) {
     Integer sidKey=new Integer(sid);
     int pos=SIDVector.indexOf(sidKey);
     if (pos!=-1) {
         return ((Boolean) Enabled.elementAt(pos)).booleanValue();
     } else {
         Log.err.println("DbSessions.isEnabled(): session "+sid+" does not exist!",2);
         return false;
     } 
  }

   /**
    * Sets the flag in place at the session's position; addSession set it to FALSE.
    */
   public void enableSession(int sid) {
     Integer sidKey=new Integer(sid);
     int pos=SIDVector.indexOf(sidKey);
     if (pos!=-1) {
        Enabled.setElementAt(Boolean.TRUE, pos);
     } else {
         Log.err.println("DbSessions.enableSession(): session "+sid+" does not exist!",2);
     }
  }
      
}
