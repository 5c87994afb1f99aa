package mellatix.tango;

/**
 * Agent of an applet or a script, which registers either in a window or in a frame.
 */
interface TLAgentASType
{
    public void setInFrame(boolean f);
}
