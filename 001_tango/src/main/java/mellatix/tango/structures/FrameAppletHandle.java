package mellatix.tango.structures;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;

/**
 * Handle of an applet running in a frame of the page.
 */
public class FrameAppletHandle extends AppletHandle {

    private ControlApplication ca;

    /**
     * Name the frame was registered under.
     */
    private String frameName;

    public FrameAppletHandle(AppletBaseInterf app, int aid, LocalApplications lapps,
            ControlApplication ca, String frameName) {
        super(app, aid, lapps);
        this.ca = ca;
        this.frameName = frameName;
    }

    /**
     * Gives the frame back its default content.
     */
    protected void caTermination() {
        JSObject win = (JSObject) app.getJSWindow();
        win.call("open", new Object[] {ca.getDefaultContent(frameName),
                win.getMember("name"), null});
    }
}
