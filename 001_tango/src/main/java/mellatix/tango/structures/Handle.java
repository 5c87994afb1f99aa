package mellatix.tango.structures;

import mellatix.tango.messages.Message;

/**
 * Interface Handle: what the communication layer holds of a local running
 * application (applet, page script or application on the local port).
 */
public interface Handle {

    /**
     * Hands a message on to the application.
     */
    public void sendLAToApp(Message m);

    /**
     * Closes the application.
     */
    public void finish();

    /**
     * Brings the application to the front.
     */
    public void setFocus();
}
