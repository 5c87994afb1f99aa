/*
 * Type 16 followed by four ints in the order at, sid, uid, answer; Net.receive builds it from the
 * stream once it has read the code 16.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * JANS: answer of the master to user uid for session sid (29 means no).
 */
public class JansMessage extends FieldMessage {
  private static final String NAMES = "at,sid,uid,answer";

  public JansMessage(int at, int sid, int uid, int answer) {
    super(16, NAMES, "IIII", new Object[] {i(at), i(sid), i(uid), i(answer)});
  }

  JansMessage(DataInputStream dis) throws IOException {
    super(16, NAMES, "IIII", dis);
  }

  public int getAT() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }

  public int getUID() {

    return intField(2);
  }

  /**
   * Returns the answer field; 29 marks a refusal, and other values pass through unchecked.
   */
  public int getAnswer() {

    return intField(3);
  }
}
