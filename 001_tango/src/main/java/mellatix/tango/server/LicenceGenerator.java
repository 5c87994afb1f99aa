/*
 * Builds licence keys: each getter puts its arguments into a fixed seed and formats the SHA digest
 * of it; Licence rebuilds the same seeds to check a key.
 */
package mellatix.tango.server;

import java.security.MessageDigest;

import mellatix.tango.test.Log;

/**
 * This program generates special encoded keys enabling TanGo features.
 */
public class LicenceGenerator {
    /** hash algorithm */
    private MessageDigest md;
    
    public LicenceGenerator() {
	try {
	    md = MessageDigest.getInstance("SHA");
	} catch (Exception e) {
	    e.printStackTrace(Log.err);
	    return;
	}
    }

    public String getUnlimitedLicence() {
	return generateLicence("sldk4874jsxapqwdv984iednio398wdkfd89734kub9834ziha983");
    }

    /**
     * month is 0-based as in Calendar.MONTH; Licence accepts the key during that month and the
     * next two, so month 10 of year y gets expiration month 1, day 1, of year y+1.
     */
    public String getEvaluationLicence(int month, int year, String localIP) {
	return generateLicence("eojiads9843"+month+"84kajfla983"+year+"ekds9488934dtmkj"+localIP+"bds83fq");
    }

    public String getCommercialLicence(int cc, String localIP) {
	return generateLicence("qpmcls3923ka"+cc+"qwlek98cnmx"+localIP+"eiowknv2");
    }

    public String getUniversalCommercialLicence(int cc) {
	return generateLicence("34oieuqlsjsvb"+cc+"ewienatrqe984llad263mbxzcs");
    }

    /** returns the ASCII readable form of the hashed String (Licence) */
    private String generateLicence(String clear) {
      	StringBuffer controlOut = new StringBuffer();
      	md.update(clear.getBytes());
	byte[] digest = md.digest(); 
	int i=0;
	// Bytes print signed, so digest bytes -3 and 17 become "-3.17".
	for (;i<digest.length-1;i++) controlOut.append(String.valueOf(digest[i]+"."));
	controlOut.append(String.valueOf(digest[i])); //last byte without separator
			
	return controlOut.toString();
    }
}
