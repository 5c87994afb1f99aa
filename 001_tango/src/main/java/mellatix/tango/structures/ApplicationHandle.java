package mellatix.tango.structures;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.threads.AppThreadIn;
import mellatix.tango.threads.AppThreadOut;

/**
 * Handle of an application connected to the local port.
 */
public class ApplicationHandle implements Handle {

    /**
     * Control code asking the application to take the focus.
     */
    private static final byte FOCUS = (byte) 122;

    private AppThreadIn in;
    private AppThreadOut out;

    public ApplicationHandle(AppThreadIn in, AppThreadOut out) {
        this.in = in;
        this.out = out;
    }

    public void sendLAToApp(Message m) {
        out.putMessage(m);
    }

    /**
     * Closes the connection to the application.
     */
    public void finish() {
        in.stop();
    }

    public void setFocus() {
        out.putMessage(new AppEventMessage(30, new byte[] {FOCUS}));
    }
}
