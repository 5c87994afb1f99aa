package mellatix.tango;

/** an agent cannot join the Tango system. */
public class TangoException extends Exception {

	public TangoException (String msg) {
		super (msg);
	}
}
