package mellatix.tango.consts;

/**
 * Constants of the client plug-in.
 */
public class Const {
    private static final String CL = "Const";

    /**
     * Tells if the plug-in runs inside the browser, whose Java VM sets the
     * system property "browser".
     */
    public static boolean inNetscape() {
	return System.getProperty("browser") != null;
    }
}
