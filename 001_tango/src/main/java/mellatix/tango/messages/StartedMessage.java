/*
 * Type 44 followed by the ints aid and sid; DemonProtocol.started builds one from its id and what
 * arguments and queues it on the output thread.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * STARTED: application aid of session sid runs.
 */
public class StartedMessage extends FieldMessage {
  private static final String NAMES = "aid,sid";

  public StartedMessage(int aid, int sid) {
    super(44, NAMES, "II", new Object[] {i(aid), i(sid)});
  }

  StartedMessage(DataInputStream dis) throws IOException {
    super(44, NAMES, "II", dis);
  }

  public int getAID() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }
}
