/*
 * Stand-in for a browser window or frame as LiveConnect shows it to Java (the browser is not
 * available here; nothing is drawn). Members: name, top, window and the frames by name.
 * call("open", {url, name, features}) loads url into the window or frame of that name, or into
 * a new window, and starts the applet class named by url in it (init, start); a url that names
 * no applet class is kept as the page. call("close", ...) closes the window, which stops and
 * destroys its applet. eval("focus();") focuses it. Opening the first window sets the system
 * property "browser", as the browser's Java VM did.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Vector;

public class BrowserWindow extends JSObject {

    /** top-level windows that are open */
    private static Vector tops = new Vector();

    private String name;
    private BrowserWindow top;
    private Vector frames = new Vector();
    private Hashtable members = new Hashtable();
    private Applet applet;
    private String location;
    private boolean focused;

    /** opens a top-level window */
    public BrowserWindow(String name) {
        this(name, null);
        System.setProperty("browser", "stand-in");
        tops.addElement(this);
    }

    private BrowserWindow(String name, BrowserWindow top) {
        this.name = name;
        this.top = (top == null) ? this : top;
    }

    /** adds a frame of that name to this top-level window */
    public BrowserWindow addFrame(String frameName) {
        BrowserWindow f = new BrowserWindow(frameName, this);
        frames.addElement(f);
        return f;
    }

    /** the open window or frame of that name, or null */
    public static synchronized BrowserWindow find(String name) {
        for (int i = 0; i < tops.size(); i++) {
            BrowserWindow w = (BrowserWindow) tops.elementAt(i);
            if (w.name.equals(name))
                return w;
            BrowserWindow f = w.frame(name);
            if (f != null)
                return f;
        }
        return null;
    }

    private BrowserWindow frame(String frameName) {
        for (int i = 0; i < frames.size(); i++) {
            BrowserWindow f = (BrowserWindow) frames.elementAt(i);
            if (f.name.equals(frameName))
                return f;
        }
        return null;
    }

    public Object getMember(String m) {
        if (m.equals("name"))
            return name;
        if (m.equals("top"))
            return top;
        if (m.equals("window"))
            return this;
        BrowserWindow f = frame(m);
        return (f != null) ? f : members.get(m);
    }

    public void setMember(String m, Object value) {
        if (m.equals("name"))
            name = (String) value;
        else
            members.put(m, value);
    }

    public Object call(String method, Object[] args) {
        if (method.equals("open")) {
            BrowserWindow w;
            synchronized (BrowserWindow.class) {
                w = find((String) args[1]);
                if (w == null)
                    w = new BrowserWindow((String) args[1]);
            }
            w.load((String) args[0]);
            return w;
        }
        if (method.equals("close")) {
            unload();
            tops.removeElement(this);
            return null;
        }
        throw new IllegalArgumentException("BrowserWindow: no method " + method);
    }

    public Object eval(String s) {
        if (s.equals("focus();")) {
            focused = true;
            return null;
        }
        throw new IllegalArgumentException("BrowserWindow: cannot evaluate " + s);
    }

    private void load(String url) {
        unload();
        location = url;
        Applet a;
        try {
            a = (Applet) Class.forName(url).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return; // a page, not an applet
        } catch (Exception e) {
            throw new IllegalArgumentException("BrowserWindow: cannot load " + url + ": " + e);
        }
        synchronized (this) {
            applet = a;
        }
        windows.put(a, this);
        a.init();
        a.start();
    }

    private void unload() {
        Applet a;
        synchronized (this) {
            a = applet;
            applet = null;
        }
        if (a != null) {
            a.stop();
            a.destroy();
            windows.remove(a);
        }
    }

    public synchronized Applet getApplet() {
        return applet;
    }

    public String getLocation() {
        return location;
    }

    public boolean isFocused() {
        return focused;
    }

    public String toString() {
        return "BrowserWindow[" + name + "]";
    }
}
