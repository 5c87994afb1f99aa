package mellatix.tango.interfaces;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import mellatix.tango.structures.LocalBase;
import mellatix.tango.test.Log;

/**
 * Starts applets and applications outside the browser (singleton).
 */
public class PureJavaInterface {
    private static final String CL = "PureJavaInterface";
    private static PureJavaInterface pji = null;

    public static synchronized PureJavaInterface getPureJavaInterface() {
	if (pji == null)
	    pji = new PureJavaInterface();
	return pji;
    }

    /**
     * Opens the applet class name in a window (Frame) titled win_name.
     */
    public void startApplet(String name, String win_name) {
	try {
	    final Applet applet = (Applet) Class.forName(name).getDeclaredConstructor().newInstance();
	    final Frame f = new Frame(win_name);
	    f.add(applet);
	    f.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			applet.stop();
			applet.destroy();
			f.dispose();
		    }
		});
	    applet.init();
	    applet.start();
	    f.pack();
	    f.setVisible(true);
	} catch (Exception e) {
	    Log.err.println(CL + ".startApplet(" + name + "): " + e, 2);
	}
    }

    /**
     * Starts the command line as the plug-in's native half does: through the
     * shell, with aid, sid, gid and the local port appended, without waiting
     * for it.
     */
    public void startApplication(String name, int aid, int sid, int gid) {
	String line = name + " " + aid + " " + sid + " " + gid + " "
	    + LocalBase.getLocalBase().reg.getLocalPort() + " &";
	try {
	    new ProcessBuilder(new String[] {"/bin/sh", "-c", line}).inheritIO().start();
	} catch (IOException e) {
	    Log.err.println(CL + ".startApplication(" + line + "): " + e, 2);
	}
    }

    /**
     * Ends the client.
     */
    public void quit() {
	Log.out.println(CL + ".quit()", 2);
	System.exit(0);
    }
}
