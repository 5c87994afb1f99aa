/*
 * Type 4 followed by the ints at, sid and remoteUID; Net.receive builds it with the stream
 * constructor once it has read code 4.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * RJOIN: the master of session sid invites user remoteUID.
 */
public class RjoinMessage extends FieldMessage {
  private static final String NAMES = "at,sid,remoteUID";

  public RjoinMessage(int at, int sid, int remoteUID) {
    super(4, NAMES, "III", new Object[] {i(at), i(sid), i(remoteUID)});
  }

  RjoinMessage(DataInputStream dis) throws IOException {
    super(4, NAMES, "III", dis);
  }

  public int getAT() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }

  /**
   * Returns the uid of the user being invited, the third int.
   */
  public int getRemoteUID() {

    return intField(2);
  }
}
