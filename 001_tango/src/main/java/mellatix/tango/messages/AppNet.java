package mellatix.tango.messages;

import java.io.IOException;
import java.net.Socket;

/**
 * connection between the plug-in and a local application: the application
 * first writes three ints (aid, sid, type), then AppEventMessages.
 */
public class AppNet extends Net {
  private static final String _MC_ = "AppNet";

  public AppNet(Socket s) {
    super(s);
  }

  /**
   * reads one int of the application's identification; -1 when the
   * connection is broken.
   */
  public int getData() {
    try {
      return dis.readInt();
    } catch (IOException e) {
      System.err.println(_MC_ + ".getData(): " + e);
      return -1;
    }
  }

  /**
   * reads one message; a type that AppEventMessage does not support gives null.
   * @exception IOException the connection is broken or closed
   */
  public AppEventMessage receive() throws IOException {
    AppEventMessage m = new AppEventMessage(dis);
    return (m.getType() == -1) ? null : m;
  }
}
