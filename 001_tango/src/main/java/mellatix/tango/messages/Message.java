package mellatix.tango.messages;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * base of all messages: on the wire a message is its int type code
 * followed by its fields.
 */
public abstract class Message {
  protected int type;

  /**
   * returns the type code of the message.
   * @return type code
   */
  public int getType() {

    return type;
  }

  /**
   * writes the message to the stream.
   */
  public abstract void send(DataOutputStream dos) throws IOException;
}
