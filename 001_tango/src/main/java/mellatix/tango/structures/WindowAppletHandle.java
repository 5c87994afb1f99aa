package mellatix.tango.structures;

import java.awt.Frame;

import netscape.javascript.JSObject;

import mellatix.tango.consts.Const;
import mellatix.tango.interfaces.AppletBaseInterf;

/**
 * Handle of an applet running in a window of its own.
 */
public class WindowAppletHandle extends AppletHandle {

    public WindowAppletHandle(AppletBaseInterf app, int aid, LocalApplications lapps) {
        super(app, aid, lapps);
    }

    /**
     * Closes the applet's window.
     */
    protected void caTermination() {
        if (Const.inNetscape()) {
            ((JSObject) app.getJSWindow()).call("close", new Object[0]);
        } else {
            ((Frame) app.getJSWindow()).dispose();
        }
    }
}
