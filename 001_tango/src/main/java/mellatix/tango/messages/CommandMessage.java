package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * COMMAND: the client is to start application aid of type at in session sid.
 */
public class CommandMessage extends FieldMessage {
  private static final String NAMES = "at,command,aid,sid";

  public CommandMessage(int at, String command, int aid, int sid) {
    super(1, NAMES, "ISII", new Object[] {i(at), command, i(aid), i(sid)});
  }

  CommandMessage(DataInputStream dis) throws IOException {
    super(1, NAMES, "ISII", dis);
  }

  public int getAT() {

    return intField(0);
  }

  public String getCommand() {

    return (String)field(1);
  }

  public int getAID() {

    return intField(2);
  }

  public int getSID() {

    return intField(3);
  }
}
