package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * EVENT: application data; the server hands it on to the other applications
 * of the session, aid -7 marks a global (control) event.
 */
public class EventMessage extends FieldMessage {
  private static final String NAMES = "aid,data";

  public EventMessage(int aid, byte[] data) {
    super(3, NAMES, "IB", new Object[] {i(aid), data});
  }

  EventMessage(DataInputStream dis) throws IOException {
    super(3, NAMES, "IB", dis);
  }

  public int getAID() {

    return intField(0);
  }

  public byte[] getData() {

    return (byte[])field(1);
  }
}
