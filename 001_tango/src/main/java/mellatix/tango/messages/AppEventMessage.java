package mellatix.tango.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * class wrapping upper application message
 * "data" should be parsed by upper application according to
 * it possibly different message header at front.
 */
public class AppEventMessage extends Message {
  private static final String _MC_= "AppEventMessage";
  private byte data[];
  private int len;

  /**
   * set up AppEvent with type and raw data
   */
  public AppEventMessage(int type, byte[] d) {
    this.type = type; // assuming consistence!
    len = d.length;
    data = new byte[len];
    for (int i=0; i<len; i++)
      data[i] = d[i];
  }

  /**
   * set up AppEvent with all info from stream
   */
  public AppEventMessage(DataInputStream dis) throws IOException {
    type = dis.readInt();

    if (type == 31 || type == 30) {
      len = dis.readInt();
      // dis.read() couldn't be used here since it may not return all
      // data demanded by the given length at once
      data = readData(dis, len);
    } else if (type == 51) {
      len = dis.readInt();
      data = readData(dis, len);
    } else {
      System.err.println(_MC_ + ".AppEventMessage(): type=" + this.type +
                         " not supported!: creating null message");
      type = -1;
      len = 0;
      data = null;
    }
  }

  /**
   * reads len bytes from the stream, growing the buffer as data arrives
   */
  private static byte[] readData(DataInputStream dis, int len) throws IOException {
    if (len < 0)
      throw new IOException(_MC_ + ": invalid data length " + len);
    int chunk = Math.min(len, 8192);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk);
    byte[] buf = new byte[chunk];
    int remaining = len;
    while (remaining > 0) {
      int n = Math.min(remaining, buf.length);
      dis.readFully(buf, 0, n);
      baos.write(buf, 0, n);
      remaining -= n;
    }
    return baos.toByteArray();
  }

  /**
   * send application share event message
   */
  public void send(DataOutputStream dos) throws IOException {

    dos.writeInt(type);
    dos.writeInt(len);
    dos.write(data, 0, len);
    dos.flush();
  }

  /**
   * returns len of data.
   * @return len of data
   */
  public int getLen() {

    return len;
  }

  /**
   * returns array of data.
   * @return data array
   */
  public byte[] getData() {

    return data;
  }

  /**
   * return String for short, readable, specific and unique representation.
   * @return toString String
   */
  public String toString() {
    return _MC_ + "@" + hashCode() + "[type=" + type + ",byte[" + len + "]]";
  }
}
