package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * LOGACC: answer to a login: the UID (0 when refused) and the privilege
 * or the reason of the refusal.
 */
public class LogaccMessage extends FieldMessage {
  private static final String NAMES = "name,uid,priv";

  public LogaccMessage(String name, int uid, String priv) {
    super(12, NAMES, "SIS", new Object[] {name, i(uid), priv});
  }

  LogaccMessage(DataInputStream dis) throws IOException {
    super(12, NAMES, "SIS", dis);
  }

  public String getName() {

    return (String)field(0);
  }

  public int getUID() {

    return intField(1);
  }

  public String getPriv() {

    return (String)field(2);
  }
}
