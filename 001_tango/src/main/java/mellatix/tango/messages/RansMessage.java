/*
 * Type 6 followed by five ints in the order at, sid, answer, remoteUID, localUID; the getters read
 * them by that position, so the names string and the values must keep this order.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * RANS: answer of invited user remoteUID to master localUID (29 means no).
 */
public class RansMessage extends FieldMessage {
  private static final String NAMES = "at,sid,answer,remoteUID,localUID";

  public RansMessage(int at, int sid, int answer, int remoteUID, int localUID) {
    super(6, NAMES, "IIIII", new Object[] {i(at), i(sid), i(answer), i(remoteUID), i(localUID)});
  }

  RansMessage(DataInputStream dis) throws IOException {
    super(6, NAMES, "IIIII", dis);
  }

  public int getAT() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }

  /**
   * Returns the answer field, 29 when the invited user declined.
   */
  public int getAnswer() {

    return intField(2);
  }

  public int getRemoteUID() {

    return intField(3);
  }

  public int getLocalUID() {

    return intField(4);
  }
}
