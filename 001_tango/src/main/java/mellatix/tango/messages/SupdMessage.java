/*
 * Type 7 followed by four ints, what, sid, at, uid, and the string info; DemonProtocol.handleSUPD
 * passes every received one to the control applet without looking at what.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * SUPD: status update; what is 23 application added, 24 removed, 25 master,
 * 26 user info, 27 user left.
 */
public class SupdMessage extends FieldMessage {
  private static final String NAMES = "what,sid,at,uid,info";

  public SupdMessage(int what, int sid, int at, int uid, String info) {
    super(7, NAMES, "IIIIS", new Object[] {i(what), i(sid), i(at), i(uid), info});
  }

  SupdMessage(DataInputStream dis) throws IOException {
    super(7, NAMES, "IIIIS", dis);
  }

  public int getWhat() {

    return intField(0);
  }

  public int getSID() {

    return intField(1);
  }

  public int getAT() {

    return intField(2);
  }

  public int getUID() {

    return intField(3);
  }

  /**
   * Returns the info string, written and read with writeUTF and readUTF.
   */
  public String getInfo() {

    return (String)field(4);
  }
}
