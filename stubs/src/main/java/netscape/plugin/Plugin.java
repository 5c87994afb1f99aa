/*
 * Stand-in for the browser's plug-in base class (the browser is not available here). The host
 * calls init() after it created the plug-in and destroy() before it drops it.
 */
package netscape.plugin;

public class Plugin {

    public void init() {
    }

    public void destroy() {
    }
}
