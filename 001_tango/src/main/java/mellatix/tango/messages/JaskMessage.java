/*
 * Type 15 followed by three ints, at, sid, uid; DemonProtocol.handleJASK passes a received one
 * unchanged to the control applet.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * JASK: user uid asks the master to join session sid.
 */
public class JaskMessage extends FieldMessage {
  private static final String NAMES = "at,sid,uid";

  public JaskMessage(int at, int sid, int uid) {
    super(15, NAMES, "III", new Object[] {i(at), i(sid), i(uid)});
  }

  /**
   * Net.receive has already read the code 15 before calling this.
   */
  JaskMessage(DataInputStream dis) throws IOException {
    super(15, NAMES, "III", dis);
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
}
