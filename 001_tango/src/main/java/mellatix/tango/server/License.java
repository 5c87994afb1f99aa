package mellatix.tango.server;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mellatix.tango.test.Log;

/**
 * This class determines if the current tango server's License key is valid.
 */
public class License {
    /** hash algorithm */
    private MessageDigest md;
    /** allowed tango users (if known) */
    private int allowedUsers = -1;
    /** expiration date (if known) */
    private GregorianCalendar expirationDate = null;
    /** given License */
    private String tangoLicense;
    /** host IP */
    private String localIP;

    /** type of tango License */
    private int type = License.INVALID;
    
    /** constants representing the different types of License */
    public static final int UNLIMITED = 1, EVALUATION = 2,
	COMMERCIAL = 3, INVALID = 4;
    
    /**
     * Creates a License check for a given License, valid for the 
     * host with the given IP.
     */
    public License(String tangoLicense, String localIP) {
       this.tangoLicense = tangoLicense;
       this.localIP = localIP;

       Log.out.println("tango license"+tangoLicense, 4);

       try {
         md = MessageDigest.getInstance("SHA");
       } catch (Exception e) {
         e.printStackTrace(Log.err);
         md = null;
       }
       
       interpretLicense();
    }
    
    /**
     * returns the expiration date of the License, if known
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
     * returns the type of validated License
     */
    public final int getLicenseType() {
	return type;
    }

    /**
     * is a License known to be valid?
     */
    public final boolean isValid() {
	if (type == INVALID) return false; 
	else return true;
    }

    /**
     * find out which kind of License we have and set the respective vars
     */
    private void interpretLicense() {
	if (tangoLicense == null) {
	    type = INVALID;
	    return;
	}
	if (!isUnlimitedLicense())
	    if (!isEvaluationLicense())
		if (!isCommercialLicense())
		    type = INVALID;
    }

    /**
     * unlimited License check
     */
    private boolean isUnlimitedLicense() {
	boolean result = false;
	String check = getTemplate("sldk4874jsxapqwdv984iednio398wdkfd89734kub9834ziha983");
        System.out.println("unlimited check");
	
	if (tangoLicense.equals(check)) { 
	    type = UNLIMITED;
	    result = true;
	}
	return result;
    }

    /**
     * evaluation License check
     */
    private boolean isEvaluationLicense() {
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
	} while (!tangoLicense.equals(check) && step != cm);

	if (tangoLicense.equals(check)) {
	  type = EVALUATION;
	  int em = m+3, ey = y;
	  if (em>11) {em-=12; ey++;}
	  expirationDate = new GregorianCalendar(ey, em, 1);
	  result = true;
	}
				
	return result;
    }

    /** 
     * commercial License check
     */
    private boolean isCommercialLicense() {
	boolean result = false;

	// check for user count 1..100
	int uc = 0;
	String check;
	do {
	    uc++;
	    check = getTemplate("qpmcls3923ka"+uc+"qwlek98cnmx"+localIP+"eiowknv2");
	} while (!tangoLicense.equals(check) && uc < 100);
	if (tangoLicense.equals(check)) {
	    type = COMMERCIAL;
	    allowedUsers = uc;
	    result = true;
	}
	if (!result) {
	   // check for user count 1..100 generating a universal License
	   int ucu = 0;
	   String checku;
	   do {
	      ucu++;
	      checku = getTemplate("34oieuqlsjsvb"+ucu+"ewienatrqe984llad263mbxzcs");
	   } while (!tangoLicense.equals(checku) && ucu < 100);
	   if (tangoLicense.equals(checku)) {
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
