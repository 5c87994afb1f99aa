package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * MANS: answer of the master to user uid for session sid (29 means no).
 */
public class MansMessage extends FieldMessage {
  private static final String NAMES = "answer,sid,uid";

  public MansMessage(int answer, int sid, int uid) {
    super(10, NAMES, "III", new Object[] {i(answer), i(sid), i(uid)});
  }

  MansMessage(DataInputStream dis) throws IOException {
    super(10, NAMES, "III", dis);
  }

  public int getAnswer() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }

  public int getUID() {

    return intField(2);
  }
}
