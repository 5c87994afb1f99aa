package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * PING: asks the peer to answer with a PING.
 */
public class PingMessage extends FieldMessage {
  private static final String NAMES = "";

  public PingMessage() {
    super(51, NAMES, "", new Object[] {});
  }

  PingMessage(DataInputStream dis) throws IOException {
    super(51, NAMES, "", dis);
  }
}
