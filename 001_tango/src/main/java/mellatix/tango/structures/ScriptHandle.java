package mellatix.tango.structures;

import netscape.javascript.JSObject;

/**
 * What the plug-in keeps of a page script registered through
 * LocalBase.addScript: its document and the name and size it gave.
 */
public class ScriptHandle {

    private JSObject docobj;
    private String name;
    private String height;
    private String width;

    public ScriptHandle(JSObject docobj, String name, String height, String width) {
        this.docobj = docobj;
        this.name = name;
        this.height = height;
        this.width = width;
    }

    public String toString() {
        return "ScriptHandle[" + name + "," + width + "x" + height + "]";
    }
}
