package mellatix.tango.messages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * connection between the central server and a client: sends messages and
 * reads them, building the class of each type code.
 */
public class Net {
  private static final String _MC_ = "Net";
  private Socket socket;
  DataInputStream dis;
  private DataOutputStream dos;

  public Net(Socket s) {
    socket = s;
    try {
      dis = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      dos = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    } catch (IOException e) {
      System.err.println(_MC_ + ".Net(): " + e);
    }
  }

  /**
   * reads one message; a type code that no class has gives null.
   * @exception IOException the connection is broken or closed
   */
  public Message receive() throws IOException {
    int type = dis.readInt();
    switch (type) {
      case 1: return new CommandMessage(dis);
      case 2: return new FinishMessage(dis);
      case 3: return new EventMessage(dis);
      case 4: return new RjoinMessage(dis);
      case 5: return new RaskMessage(dis);
      case 6: return new RansMessage(dis);
      case 7: return new SupdMessage(dis);
      case 8: return new MasterMessage(dis);
      case 9: return new MaskMessage(dis);
      case 10: return new MansMessage(dis);
      case 11: return new LoginMessage(dis);
      case 12: return new LogaccMessage(dis);
      case 13: return new LogoutMessage(dis);
      case 14: return new JoinMessage(dis);
      case 15: return new JaskMessage(dis);
      case 16: return new JansMessage(dis);
      case 44: return new StartedMessage(dis);
      case 50: return new GroupEventMessage(dis);
      case 51: return new PingMessage(dis);
    }
    System.err.println(_MC_ + ".receive(): type=" + type + " not supported!");
    return null;
  }

  public synchronized void send(Message m) throws IOException {
    m.send(dos);
  }

  public void close() {
    try {
      socket.close();
    } catch (IOException e) {
      System.err.println(_MC_ + ".close(): " + e);
    }
  }

  /**
   * returns the host name of the peer.
   */
  public String getHost() {
    return socket.getInetAddress().getHostName();
  }

  /**
   * returns the IP address of the peer.
   */
  public String getIP() {
    return socket.getInetAddress().getHostAddress();
  }
}
