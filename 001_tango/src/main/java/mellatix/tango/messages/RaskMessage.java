/*
 * Type 5 followed by the ints at, sid and uid; DemonProtocol.handleRASK hands a received
 * invitation unchanged to the control applet.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * RASK: master uid invites this user to session sid.
 */
public class RaskMessage extends FieldMessage {
  private static final String NAMES = "at,sid,uid";

  public RaskMessage(int at, int sid, int uid) {
    super(5, NAMES, "III", new Object[] {i(at), i(sid), i(uid)});
  }

  RaskMessage(DataInputStream dis) throws IOException {
    super(5, NAMES, "III", dis);
  }

  public int getAT() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }

  /**
   * Returns the uid of the inviting master.
   */
  public int getUID() {

    return intField(2);
  }
}
