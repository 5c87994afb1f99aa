/*
 * Holds an applet's registration parameters: a prefix, three ids and an in-frame flag. They are
 * filled either from explicit arguments or by parsing browser window names through the JavaScript
 * bridge.
 */
package mellatix.tango;

import java.util.StringTokenizer;

import netscape.javascript.JSObject;
import netscape.security.PrivilegeManager;

/**
 *
 * Runtime aplet info
 */

public class RegParam {
    private static String CL="RegParam";
    
    public boolean inf=false;
    public String pre;
    /**
     * -1 marks an id that has not been set.
     */
    public int aid=-1, sid=-1, at=-1;

    public RegParam(String _pre, int _aid, int _sid, int _at)
	throws TangoException {
	System.out.println(CL + ".RegParam(" + _pre + ","
			   + _aid + "," + _sid + "," + _at + ")");
	// inf is true exactly when a prefix is given.
	pre=_pre; inf=(pre!=null); aid=_aid; sid=_sid; at=_at;
    }

    public RegParam(JSObject _jsWindow)
	throws TangoException {
	System.out.println(CL + ".RegParam(" + _jsWindow + ")");
	try {
	    // ask for the priviligies
	    PrivilegeManager.enablePrivilege("UniversalBrowserAccess");
	    JSObject frame
		=(JSObject) _jsWindow.getMember("top");
	    
	    String winName=(String) _jsWindow.getMember("name");
	    String frameName=(String) frame.getMember("name");
	    
	    // The applet counts as framed unless the top window's name starts with "win". When framed,
	    // the ids come from its own window name; otherwise they come from the top window's name.
	    inf=!frameName.startsWith("win");
	    String cName=(inf ? winName : frameName);

	    System.out.println(CL + ".RegParam(): winName="
			       + winName + ",topName="
			       + frameName + ",inFr=" + inf);

	    // The first three characters are skipped and the rest is split on "_": "win12_34_5" yields
	    // aid 12, sid 34 and at 5.
	    StringTokenizer st=new StringTokenizer(
						cName.substring(3), "_");
	    aid=(Integer.valueOf(st.nextToken())).intValue();
	    sid=(Integer.valueOf(st.nextToken())).intValue();
	    at= (Integer.valueOf(st.nextToken())).intValue();

	    System.out.println(CL + ".RegParam(): aid=" + aid
			       + ",sid=" + sid + ",at=" + at);
	} catch(UnsatisfiedLinkError e) {
	    throw new TangoException(CL + ": missing library: "
				     + e.getMessage());
	} catch(NoClassDefFoundError e) {
	    throw new TangoException(CL + ": missing classes: "
				     + e.getMessage());
	} catch(NumberFormatException e) {
	    throw new TangoException(CL + ": corrupted window name: "
				     + e.getMessage());
	}
    }

    public String toString() {
	return CL + "[" + pre + "," + aid + ":" + sid + ":" + at + "]";
    }
}
