package mellatix.tango;

import mellatix.tango.messages.AppEventMessage;

/**
 * The local half of the communication "channel" between a TAgent and the
 * Tango system.
 * 
 * @see mellatix.tango.TAgent
 */
public interface TLAgent {

    /**
     * Set the listener that gets the messages from the Tango system.
     */
    public void setTLListener(TLListener l);

    /**
     * The session ID of this agent.
     */
    public int getSessionId();

    public void send(AppEventMessage m);

    /**
     * Send a message to the given participants only.
     */
    public void send(int[] uids, AppEventMessage m);

    /**
     * Exit the tango-related operation.
     */
    public void exit();
}
