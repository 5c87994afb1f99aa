package mellatix.tango.structures;

import java.util.Enumeration;
import java.util.Hashtable;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.GroupEventMessage;
import mellatix.tango.test.Log;

/** 
 * Class LocalApplications
 * <p>Stores all application data (the handles).
*/
public class LocalApplications {
   
   static final private String CL="LocalApplications";
   
   /** 
    * Hashtable of applications (internal index: aid) 
   */
   private Hashtable HandleTable; 

   /**
    * Constructor
   */
   public LocalApplications() {
      HandleTable=new Hashtable();
   }
   
   /**
    * Must be called before any send, addApplication or terminated, since all of them use ca or cs.
    */
   public void initAssociations(ControlApplication ca,CentralServer cs) {
      this.ca=ca;
      this.cs=cs;
   }

   /**
    * Sends a message (from CentralServer) to an application
   */
   public void sendCSToApp(EventMessage mes) {
      int aid=mes.getAID();
      byte[] data=mes.getData();
      Integer ii=new Integer(aid);
      Handle h=(Handle) HandleTable.get(ii);
      if (h!=null) {
		    // Messages from the central server reach the application as type 31, the same type
		    // that sendAppToOther forwards to the central server.
		    h.sendLAToApp(new AppEventMessage(31,data));
      } else {
		    Log.err.println("LocalApplicationssendCAToApp(): no such application: "+aid+"!",2);
      }
   }
   
   /**
    * Sends a message (from ControlApplication) to application
   */
   public void sendCAToApp(int aid, AppEventMessage mea) {
      Integer ii=new Integer(aid);
      Handle h=(Handle) HandleTable.get(ii);
      if (h!=null) {
		    h.sendLAToApp(mea);
      } else {
		    Log.err.println("LocalApplicationssendCAToApp("+aid+"): no such application!",2);
      }
   }

   /**
    * Commands an application to finish
   */
   public synchronized void finish(int aid) {
      Integer ii=new Integer(aid);
      // The handle is removed before finish is called, so a second finish for the same aid only
      // logs "no such application".
      Handle h=(Handle) HandleTable.remove(ii);
      if (h!=null) {
		    h.finish();
      } else {
		    Log.err.println("LocalApplications.finish("+aid+"): no such application!",2);
      }
   }
   
   public synchronized void finishAll() {
      Enumeration keys=HandleTable.keys();
      while (keys.hasMoreElements()) {
         Integer ii=(Integer) keys.nextElement();
         // Every handle is removed and then finished, so the table is empty afterwards.
         Handle h=(Handle) HandleTable.remove(ii);
         h.finish();
      }
   }

   /**
    * Sends a message (from application) to other applications and Central Server
    */
   public void sendAppToOther(int aid,AppEventMessage mes) {
      int type=mes.getType();
      byte[] data=mes.getData();
      // Type 51 is dropped without a log, 30 goes back through ControlApplication's queue, and 31
      // goes to the central server. Any other type is logged.
      switch (type) {
	    case 51: {
	       break;
	    }
	    case 30: {
	       ca.sendLAToCAB(aid,mes);
	       break;
       }
       case 31: {
          EventMessage em=new EventMessage(aid,data);
          cs.sendLAToCS(em);
	       break;
       }

       default: {
		    Log.err.println("LocalApplications.sendAppToOther(): unknown message type: "+type+"!",2);
       }
      }
   }   
   
   /**
    * Sends a message (from application) to "nonprivacy" group and Central Server
    */
   public void sendAppToOther(int aid,int[] group,AppEventMessage mes) {
      int type=mes.getType();
      byte[] data=mes.getData();
      // Only type 31 is sent to the group. All other types are dropped without a log.
      if (type==31) {
         GroupEventMessage mg=new GroupEventMessage(aid,group,data);
         cs.sendLAToCS(mg);
      }
   }
   
   /**
    * Adds an application to local structures
   */
   public synchronized void addApplication(Handle h,int aid, int sid) {
      Integer ai=new Integer(aid);
      // aid 0 is refused. For a duplicate aid the first handle is kept and cs.started is not
      // called again.
      if (aid != 0) {
		    if (!HandleTable.containsKey(ai)) {
		       try {
				     HandleTable.put(ai,h);
			    } catch (Exception e) {
				    Log.err.println("LocalApplications.addApplication(): invalid handle!: "+e,2);
            e.printStackTrace (Log.err);
		       }
		       cs.started(aid,sid);
		    } else {
		       Log.err.println("LocalApplications.addApplication(): application already added!",2);
		    }
      } else {
	       Log.err.println("LocalApplications.addApplication(): invalid aid!",2);
      }
   }
   
   /**
    * Application has been terminated --> cleaning info in Handle Table. 
   */
   public void terminated(int aid) {
      Integer ai=new Integer(aid);
	   // The GUI entry is removed through ControlApplication before the handle is dropped. An
	   // unknown aid is not logged.
	   ca.removeApplication(aid);
	   HandleTable.remove(ai);
   }
   
   /**
    * Sets the focus to a given application
   */
   public void setFocus(int aid) {
      Integer ii=new Integer(aid);
	   Handle h=(Handle) HandleTable.get(ii);
      if (h!=null) {
		    h.setFocus();
      } else {
		    Log.err.println("LocalApplications.setFocus("+aid+"): no such application!",2);
      }
   }
    
   /**
    * Checks if a given application exists
   */
   public synchronized boolean appInSession(int aid) {
      Integer ii=new Integer(aid);
      return HandleTable.containsKey(ii);
   }
   
   /**
    * After end, HandleTable is null, so any later call that touches it throws
    * NullPointerException.
    */
   public void end(){
      ca=null;
      cs=null;
      HandleTable=null;
   }

   public void list() {
      Enumeration keys=HandleTable.keys();
	   Log.out.println("LocalApplications.list():",2);
	   while (keys.hasMoreElements()) {
	         Object obj=keys.nextElement();
		    	Log.out.println(" AID="+obj,2);
	   }
   }
      
   /**
    * Reference to Control Application
   */
   private ControlApplication ca;

   /**
    * Reference to Central Server communication class
   */
   private CentralServer cs; 


}
