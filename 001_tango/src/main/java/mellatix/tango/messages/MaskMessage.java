package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * MASK: user uid asks the master to hand session sid over.
 */
public class MaskMessage extends FieldMessage {
  private static final String NAMES = "sid,uid";

  public MaskMessage(int sid, int uid) {
    super(9, NAMES, "II", new Object[] {i(sid), i(uid)});
  }

  MaskMessage(DataInputStream dis) throws IOException {
    super(9, NAMES, "II", dis);
  }

  public int getSID() {

    return intField(0);
  }

  public int getUID() {

    return intField(1);
  }
}
