package mellatix.tango.server;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class License
{

    private MessageDigest md;
     
    private int allowedUsers=-1;
    private GregorianCalendar expirationDate=null;
    
    private int type=4; //INVALID;
    private String tangoLicense;
    private String localIP;

    public static final int UNLIMITED=1;
    public static final int EVALUATION=2;
    public static final int COMMERCIAL=3;
    public static final int INVALID=4;
    public static final int GENERAL=5;


    public License(String tangoLicense,String localIP)
    {
	this.tangoLicense=tangoLicense;
	this.localIP=localIP;

	try {
	    this.md=MessageDigest.getInstance("SHA");
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    md=null;
	}

	interpretLicense();
    }

    public final GregorianCalendar getExpirationDate()
    {
	return expirationDate;
    }

    public final int getAllowedUsers()
    {
	return allowedUsers;
    }

    public final int getLicenseType()
    {
	return type;
    }

    public final boolean isValid()
    {
	if (type==INVALID) return false;
	else return true;
    }

    private void interpretLicense()
    {
	
	if (!isUnlimitedLicense() && !isEvaluationLicense() && 
	    !isCommercialLicense() && !isGeneralLicense()) {
	    type=INVALID;
	}
    }

    /**
     * non public
     */
    private boolean isUnlimitedLicense()
    {
	String strTemplate;
	boolean isEvaluation=false;

	strTemplate="";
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
	
	String purpelTemplate=getTemplate(strTemplate);

	if (tangoLicense.equals(purpelTemplate)) {
	    type=UNLIMITED;
	    isEvaluation=true;
	}
	return isEvaluation;
    }
    
    /**
     * non public
     */
    private boolean isEvaluationLicense()
    {
	/**
	 * The evalution period is from the current date three months.
	 */

	boolean isEvaluation=false;
	String strTemplate;
	String purpelTemplate;
	
	//hope and really expect that this calender works correct to get
	//the current date configured on your windows computers. 
	Calendar gregCal=new GregorianCalendar();
	int currentMonth=gregCal.get(Calendar.MONTH);
	int currentYear=gregCal.get(Calendar.YEAR);
	int month=currentMonth;
	int year=currentYear;
	int monthIndex=currentMonth-3; //# of evaluantion months
	int authorizedMonth=currentMonth-3;
	int authorizedYear=currentYear;

	do {
	    monthIndex++;
	    if (monthIndex<0) {
		//go into previous year
		year=currentYear-1;
		month=12+monthIndex;
	    }
	    else {
		year=currentYear;
		month=monthIndex;
	    }
	    strTemplate="";
	    strTemplate+="eoji";
 	    strTemplate+="ads98";
	    strTemplate+="43";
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
	    strTemplate+=localIP;
	    strTemplate+="3fq";
	    purpelTemplate=getTemplate(strTemplate);
	    if (tangoLicense.equals(purpelTemplate)) break;
	}
	while (monthIndex!=currentMonth);


	//at this point, match or not
	if (tangoLicense.equals(purpelTemplate)) {
	    type=EVALUATION;
	    //the license expires three months after the licensed month
	    authorizedMonth=month+3;
	    authorizedYear=year;
	    if (authorizedMonth>11) {
		authorizedMonth-=12;
		authorizedYear++;
	    }
	    //expires on the first day of the expiration month
	    expirationDate=new GregorianCalendar(authorizedYear,
						 authorizedMonth,
						 1);
	    isEvaluation=true;
	}

	return isEvaluation;
    }

    /**
     * non public
     */
    private boolean isCommercialLicense()
    {
	//primary check for commercial 100 licenses on this machine:
	boolean isEvaluation=false;
	String strTemplate;
	String purpelTemplate;

	int authorizedUsers=0;
	
	do {
	    authorizedUsers++;
	    strTemplate="";
	    strTemplate+="qpmc";
	    strTemplate+="ls39";
	    strTemplate+="23ka";
	    strTemplate+=authorizedUsers;
	    strTemplate+="qwle";
	    strTemplate+="k98c";
	    strTemplate+="nmx";
	    strTemplate+=localIP;
	    strTemplate+="eiow";
	    strTemplate+="knv2";
	    purpelTemplate=getTemplate(strTemplate);
	}
	while (!tangoLicense.equals(purpelTemplate) && authorizedUsers<100);
	
	if (tangoLicense.equals(purpelTemplate)) {
	    type=COMMERCIAL;
	    this.allowedUsers=authorizedUsers;
	    isEvaluation=true;
	}
	
	//secondary check: license not bound to this machine
	if (!isEvaluation) {
	    authorizedUsers=0;
	    do {
		authorizedUsers++;
		strTemplate="";
		strTemplate+="34oi";
		strTemplate+="euql";
		strTemplate+="sjsv";
		strTemplate+="b";
		strTemplate+=authorizedUsers;
		strTemplate+="ewie";
		strTemplate+="natr";
		strTemplate+="qe98";
		strTemplate+="4lla";
		strTemplate+="d263";
		strTemplate+="mbxz";
		strTemplate+="cs";
		purpelTemplate=getTemplate(strTemplate);
	    }
	    while (!tangoLicense.equals(purpelTemplate) && authorizedUsers<100);
	    if (tangoLicense.equals(purpelTemplate)) {
		type=COMMERCIAL;
		this.allowedUsers=authorizedUsers;
		isEvaluation=true;
	    }
	}

	return isEvaluation;
    }


    private boolean isGeneralLicense()
    {
	boolean isGeneral=false;
	String strTemplate;
	String purpelTemplate;
	//check for the GeneralLicense
       
	//hope and really expect that this calender works correct to get
	//the current date configured on your windows computers. 
	Calendar gregCal=new GregorianCalendar();
	int currentMonth=gregCal.get(Calendar.MONTH);
	int currentYear=gregCal.get(Calendar.YEAR);
	int month=currentMonth;
	int authorizedMonth=currentMonth-3;
	int authorizedYear=currentYear;
	int year=currentYear;
	int ip=0;
	int monthCounter=0;
	int monthIndex=0;
	int testedMonths=0;

	while (true) {
	    //the human user has maximum 100 variations to enter contract
	    ip++;
	    monthCounter=0;
	    while (true) {
		//find out all licenses for up to 13 months
		monthCounter++;
		monthIndex=currentMonth-monthCounter;
	    
		do {
		    testedMonths++;
		    System.out.println("loop "+testedMonths+" connections "+ip);
		    monthIndex++;
		    if (monthIndex<0) {
			//go into previous year
			year=currentYear-1;
			month=12+monthIndex;
		    }
		    else {
			year=currentYear;
			month=monthIndex;
		    }
		    strTemplate="";
		    strTemplate+="wkcm";
		    strTemplate+="asjl";
		    strTemplate+="qmgf";
		    strTemplate+="nwov";
		    strTemplate+=ip;
		    strTemplate+="rw5i";
		    strTemplate+="3mq5";
		    strTemplate+="l8ns";
		    strTemplate+=month;
		    strTemplate+="rr3j";
		    strTemplate+="7eia";
		    strTemplate+=year;
		    strTemplate+="r1mv";
		    strTemplate+="emvk";
		    strTemplate+=monthCounter;
		    strTemplate+="kw9z";
		    strTemplate+="0.0.0.0";
		    strTemplate+="m37s";
		    purpelTemplate=getTemplate(strTemplate);
		} while (!tangoLicense.equals(purpelTemplate) && 
			 (monthIndex!=currentMonth));
		if (tangoLicense.equals(purpelTemplate) || monthCounter==13) break;
	    }
	    if (tangoLicense.equals(purpelTemplate) || ip>=100) break;
	}

	//at this point, the valid yearly license is tested.
	if (tangoLicense.equals(purpelTemplate)) {
	    type=GENERAL;
	    //the license expires monthCounter months after the licensed month
	    authorizedMonth=month+monthCounter;
	    authorizedYear=year;

	    if (authorizedMonth>11) {
		authorizedMonth-=12;
		authorizedYear++;
	    }
	    //expires on the first day of the expiration month
	    expirationDate=new GregorianCalendar(authorizedYear,authorizedMonth,1);
	    allowedUsers=ip;
	    isGeneral=true;
	}
	
	return isGeneral;
    }

    private String getTemplate(String input)
    {
	StringBuffer templateBuffer=new StringBuffer();
	md.update(input.getBytes());
	byte[] digest=md.digest();
	//derrive the purple template
	int i=0;
	for (i=0;i<digest.length-1;i++) {
	    templateBuffer.append(String.valueOf(digest[i])+".");
	}
	templateBuffer.append(String.valueOf(digest[i]));
	return templateBuffer.toString();
    }

}
