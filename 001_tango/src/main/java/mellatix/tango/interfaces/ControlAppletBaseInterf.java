package mellatix.tango.interfaces;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.Message;

/**
 * The page's control applet, which drives the ControlApplication and gets
 * what the central server and the local applications send.
 */
public interface ControlAppletBaseInterf {

    /**
     * Returns the window of the control applet (a JSObject).
     */
    public Object getJSWindow();

    /**
     * Returns the content a frame shows when no applet runs in it.
     */
    public String getDefaultContent(String frameName);

    public void addApplication(int aid, int gid, int uid);

    public void removeApplication(int aid);

    /**
     * A message from the central server.
     */
    public void receiveServer(Message m);

    /**
     * A request of local application aid.
     */
    public void receiveApp(int aid, AppEventMessage m);

    public void error(int errcode);
}
