/*
 * Stand-in for the browser's LiveConnect object, a JavaScript object seen from Java (the browser
 * is not available here). getWindow returns the window that the stand-in browser
 * (BrowserWindow) opened for an applet, or null for an applet that it did not open.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

public abstract class JSObject {

    /** applet -> the BrowserWindow it runs in */
    static Hashtable windows = new Hashtable();

    public abstract Object getMember(String name);

    public abstract void setMember(String name, Object value);

    public abstract Object call(String methodName, Object[] args);

    public abstract Object eval(String s);

    public static JSObject getWindow(Applet applet) {
        return (JSObject) windows.get(applet);
    }
}
