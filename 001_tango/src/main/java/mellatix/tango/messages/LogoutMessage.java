/*
 * Type 13 with the single int uid; DemonProtocol.logout sends one carrying the UID from the last
 * LOGACC, or 0 before any.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * LOGOUT: user uid logs out.
 */
public class LogoutMessage extends FieldMessage {
  private static final String NAMES = "uid";

  public LogoutMessage(int uid) {
    super(13, NAMES, "I", new Object[] {i(uid)});
  }

  LogoutMessage(DataInputStream dis) throws IOException {
    super(13, NAMES, "I", dis);
  }

  public int getUID() {

    return intField(0);
  }
}
