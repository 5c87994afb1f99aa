package mellatix.tango.extras;

/**
 * Listener of blackboard events (answer types 60 to 63): this agent
 * connected, a participant joined, this agent disconnected, a participant left.
 */
public interface BvListener
{
  public void connected(String name,int pos,int uid);

  public void participantJoined(String name,int pos,int uid);

  public void disconnected();

  public void participantLeft(String name,int pos,int uid);
}
