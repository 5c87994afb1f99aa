package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/** receives the messages a TLAgent gets from the plug-in. */
public interface TLListener {

	public void receive (AppEventMessage msg);
}
