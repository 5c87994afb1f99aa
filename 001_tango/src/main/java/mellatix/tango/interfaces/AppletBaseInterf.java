package mellatix.tango.interfaces;

import mellatix.tango.messages.AppEventMessage;

/**
 * An applet (or page script) registered with the plug-in.
 */
public interface AppletBaseInterf {

    /**
     * Returns the window of the applet: a JSObject inside the browser, a
     * Frame outside it.
     */
    public Object getJSWindow();

    /**
     * Receives a message from the plug-in.
     */
    public void receive(AppEventMessage m);
}
