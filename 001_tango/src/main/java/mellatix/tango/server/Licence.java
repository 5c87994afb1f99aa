package mellatix.tango.server;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mellatix.tango.test.Log;

/**
 * This class determines if the current tango server's Licence key is valid.
 */
public class Licence {
    /** hash algorithm */
    private MessageDigest md;
    /** allowed tango users (if known) */
    private int allowedUsers = -1;
    /** expiration date (if known) */
    private GregorianCalendar expirationDate = null;
    /** given Licence */
    private String tangoLicence;
    /** host IP */
    private String localIP;

    /** type of tango Licence */
    private int type = Licence.INVALID;
    
    /** constants representing the different types of Licence */
    public static final int UNLIMITED = 1, EVALUATION = 2,
	COMMERCIAL = 3, INVALID = 4;
    
    /**
     * Creates a Licence check for a given Licence, valid for the 
     * host with the given IP.
     */
    public Licence(String tangoLicence, String localIP) {
       this.tangoLicence = tangoLicence;
       this.localIP = localIP;

       Log.out.println("tango licence"+tangoLicence, 4);

       try {
         md = MessageDigest.getInstance("SHA");
       } catch (Exception e) {
         e.printStackTrace(Log.err);
         md = null;
       }
       
       interpretLicence();
    }
    
    /**
     * returns the expiration date of the Licence, if known
     */
    public final GregorianCalendar getExpirationDate() {
	return expirationDate;
    }

    /**
     * returns the allowed count of user, if known
     */
    public final int getAllowedUsers() {
	return allowedUsers;
    }

    /**
     * returns the type of validated Licence
     */
    public final int getLicenceType() {
	return type;
    }

    /**
     * is a Licence known to be valid?
     */
    public final boolean isValid() {
	if (type == INVALID) return false; 
	else return true;
    }

    /**
     * find out which kind of Licence we have and set the respective vars
     */
    private void interpretLicence() {
	if (tangoLicence == null) {
	    type = INVALID;
	    return;
	}
	if (!isUnlimitedLicence())
	    if (!isEvaluationLicence())
		if (!isCommercialLicence())
		    type = INVALID;
    }

    /**
     * unlimited Licence check
     */
    private boolean isUnlimitedLicence() {
	boolean result = false;
	String check = getTemplate("sldk4874jsxapqwdv984iednio398wdkfd89734kub9834ziha983");
        System.out.println("unlimited check");
	
	if (tangoLicence.equals(check)) { 
	    type = UNLIMITED;
	    result = true;
	}
	return result;
    }

    /**
     * evaluation Licence check
     */
    private boolean isEvaluationLicence() {
	boolean result = false;
        Calendar currCalendar = new GregorianCalendar();
	//semantics: 0: jan, .., 11: dec (for month)
	int cm = currCalendar.get(Calendar.MONTH);
	//cy: year AD, i.e., 2000 etc.
	int cy = currCalendar.get(Calendar.YEAR);

	int step = cm-3;
	int m, y;
	String check;

	//for all possible months of the valid three months
	do {
	  step++;
	  //because Calendar.MONTH gets a 0 as jan ...
	  if (step<0) {m=step+12; y=cy-1;}
	  else {m=step; y=cy;}
	  Log.out.println("eval: "+m+" "+y, 4);

	  check = getTemplate("eojiads9843"+m+"84kajfla983"+y+"ekds9488934dtmkj"+localIP+"bds83fq");
	} while (!tangoLicence.equals(check) && step != cm);

	if (tangoLicence.equals(check)) {
	  type = EVALUATION;
	  int em = m+3, ey = y;
	  if (em>11) {em-=12; ey++;}
	  expirationDate = new GregorianCalendar(ey, em, 1);
	  result = true;
	}
				
	return result;
    }

    /** 
     * commercial Licence check
     */
    private boolean isCommercialLicence() {
	boolean result = false;

	// check for user count 1..100
	int uc = 0;
	String check;
	do {
	    uc++;
	    check = getTemplate("qpmcls3923ka"+uc+"qwlek98cnmx"+localIP+"eiowknv2");
	} while (!tangoLicence.equals(check) && uc < 100);
	if (tangoLicence.equals(check)) {
	    type = COMMERCIAL;
	    allowedUsers = uc;
	    result = true;
	}
	if (!result) {
	   // check for user count 1..100 generating a universal Licence
	   int ucu = 0;
	   String checku;
	   do {
	      ucu++;
	      checku = getTemplate("34oieuqlsjsvb"+ucu+"ewienatrqe984llad263mbxzcs");
	   } while (!tangoLicence.equals(checku) && ucu < 100);
	   if (tangoLicence.equals(checku)) {
	      type = COMMERCIAL;
	      allowedUsers = ucu;
	      result = true;
	   }
	}
	return result;
    }

    /** returns a ASCII readable form of the hashed String */
    private String getTemplate(String check) {
      	StringBuffer controlOut = new StringBuffer();
        md.update(check.getBytes());
	byte[] digest = md.digest(); 
	int i=0;
	for (;i<digest.length-1;i++) controlOut.append(String.valueOf(digest[i]+"."));
	controlOut.append(String.valueOf(digest[i])); //last byte without separator
			
	return controlOut.toString();
    }
}
