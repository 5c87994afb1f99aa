/*
 * Builds license keys that the License class accepts. Each public method joins fixed text
 * fragments with the license parameters into a template and passes it to generateLicense, which
 * hashes it with the shared SHA digest. Each template must match, fragment for fragment, the one
 * License rebuilds while it searches its ranges.
 */
package mellatix.tango.server;

import java.security.MessageDigest;

import mellatix.tango.test.Log;

public class LicenseGenerator
{
    /**
     * Shared by every getter; it stays null if the SHA lookup fails.
     */
    private MessageDigest md;
 
    /**
     * Constructor creates SHA algorithm
     */
    public LicenseGenerator()
    {
        try {
            this.md=MessageDigest.getInstance("SHA");
        }
        catch (Exception ex) {
            ex.printStackTrace(Log.err);
        }
    }

    /**
     * unlimited license
     */
    public String getUnlimitedLicense()
    {
        String strTemplate="";
        strTemplate+="sldk";
        strTemplate+="4874";
        strTemplate+="jsxa";
        strTemplate+="pqwd";
        strTemplate+="v984";
        strTemplate+="iedn";
        strTemplate+="io39";
        strTemplate+="8wdk";
        strTemplate+="fd89";
        strTemplate+="734k";
        strTemplate+="ub98";
        strTemplate+="34zi";
        strTemplate+="ha983";

        System.out.println(strTemplate);
	return generateLicense(strTemplate);
    }

    /**
     * Evaluation license
     * parameters stating month and year for info
     */
    public String getEvaluationLicense(int month,int year,String ip)
    {
	String strTemplate="";
	strTemplate+="eoji";
	strTemplate+="ads98";
	strTemplate+="43";
	// The month is zero-based, as from Calendar.MONTH. License accepts it only for the current
	// month or the two before, and sets expiry to the first day three months on. For example,
	// month 10 expires in month 1 of the next year.
	strTemplate+=month;
	strTemplate+="84ka";
	strTemplate+="jfla";
	strTemplate+="983";
	strTemplate+=year;
	strTemplate+="ekds";
	strTemplate+="9488";
	strTemplate+="934d";
	strTemplate+="tmkj";
	strTemplate+="bds8";
	strTemplate+=ip; 
	strTemplate+="3fq";
	    
	System.out.println(strTemplate);
	return generateLicense(strTemplate);
    }

    public String getCommercialLicense(int numberOfLicenses,String ip)
    {
	String strTemplate;
	strTemplate="";
	strTemplate+="qpmc";
	strTemplate+="ls39";
	strTemplate+="23ka";
	// License tries only counts from 1 to 100, and the matching count becomes its allowedUsers.
	strTemplate+=numberOfLicenses;
	strTemplate+="qwle";
	strTemplate+="k98c";
	strTemplate+="nmx";
	strTemplate+=ip;
	strTemplate+="eiow";
	strTemplate+="knv2";
	System.out.println(strTemplate);
	return generateLicense(strTemplate);
    }

    public String getUniversalCommercialLicense(int numberOfLicenses)
    {
	String strTemplate;
	strTemplate="";
	strTemplate+="34oi";
	strTemplate+="euql";
	strTemplate+="sjsv";
	// No IP goes into this template, so the key is not tied to one machine.
	strTemplate+="b";
	strTemplate+=numberOfLicenses;
	strTemplate+="ewie";
	strTemplate+="natr";
	strTemplate+="qe98";
	strTemplate+="4lla";
	strTemplate+="d263";
	strTemplate+="mbxz";
	strTemplate+="cs";
	System.out.println(strTemplate);
	return generateLicense(strTemplate);
    }




    // license for a number of connections, valid for a number of months
    public String getGeneralLicense(int numberOfLicenses,int month,int year,int numberOfMonths,String ip)
    {
	String strTemplate="";
	strTemplate+="wkcm";
	strTemplate+="asjl";
	strTemplate+="qmgf";
	strTemplate+="nwov";
	strTemplate+=numberOfLicenses;
	strTemplate+="rw5i";
	strTemplate+="3mq5";
	strTemplate+="l8ns";
	strTemplate+=month;
	strTemplate+="rr3j";
	strTemplate+="7eia";
	strTemplate+=year;
	strTemplate+="r1mv";
	strTemplate+="emvk";
	strTemplate+=numberOfMonths;
	strTemplate+="kw9z";
	strTemplate+=ip;
	strTemplate+="m37s";
	
	System.out.println(strTemplate);
	return generateLicense(strTemplate);
    }



    private String generateLicense(String strTemplate)
    {
	StringBuffer templateBuffer=new StringBuffer();
	// digest() resets md, so consecutive calls do not affect each other.
	md.update(strTemplate.getBytes());
	byte[] digest=md.digest();
	//generate the licence
	int i=0;
	// Bytes are signed, from -128 to 127. The loop stops one short, so the last byte gets no
	// trailing dot: {5,-3} gives "5.-3".
	for (i=0;i<digest.length-1;i++) {
	    templateBuffer.append(String.valueOf(digest[i])+".");
	}
	templateBuffer.append(String.valueOf(digest[i]));
	return templateBuffer.toString();
    }
}
