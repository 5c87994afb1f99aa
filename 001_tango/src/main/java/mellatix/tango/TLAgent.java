package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/** the low-level agent joining an applet, script or application to the plug-in. */
public interface TLAgent {

	/** sets the listener that gets the messages from the plug-in. */
	public void add (TLListener l);

	/** sends message app -> plugin. */
	public void send (AppEventMessage mm);

	/** sends message app -> plugin for the given participants only. */
	public void send (int[] ids, AppEventMessage mm);

	/** releases all resources due to the TLAgent. */
	public void exit ();
}
