package mellatix.tango;

/** hears the changes of a Tango session. */
public interface TControlListener {

	public void masterChanged (boolean isMaster, String masterName);

	public void participantJoined (String name);

	public void participantLeft (String name);

	/** audio was switched off (true) or on (false). */
	public void audioRequested (boolean off);
}
