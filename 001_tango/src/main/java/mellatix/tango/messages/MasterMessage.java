package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * MASTER: the sender asks to become master of session sid.
 */
public class MasterMessage extends FieldMessage {
  private static final String NAMES = "sid";

  public MasterMessage(int sid) {
    super(8, NAMES, "I", new Object[] {i(sid)});
  }

  MasterMessage(DataInputStream dis) throws IOException {
    super(8, NAMES, "I", dis);
  }

  public int getSID() {

    return intField(0);
  }
}
