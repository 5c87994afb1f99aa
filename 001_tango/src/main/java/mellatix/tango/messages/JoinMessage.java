package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * JOIN: the sender asks to join session sid (0 opens a new session).
 */
public class JoinMessage extends FieldMessage {
  private static final String NAMES = "at,sid";

  public JoinMessage(int at, int sid) {
    super(14, NAMES, "II", new Object[] {i(at), i(sid)});
  }

  JoinMessage(DataInputStream dis) throws IOException {
    super(14, NAMES, "II", dis);
  }

  public int getAT() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }
}
