package mellatix.tango.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CAppRequestEventMessage extends AppEventMessage {
  private static final String _MC_ = "CAppRequestEventMessage";

  /**
   * @param d byte[]
   */
  public CAppRequestEventMessage(byte[] d) {

    super(30, d);
  }

  /**
   * returns a `prepared' byte array of data including the sender name.
   * @param sender   String
   * @param data byte[]
   * @return data byte[]
   */
  public static byte[] prepareData(String sender, byte[] data) {

    int senderlen = sender.length();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(8); // type of message
    baos.write((byte)senderlen); // len of sender name

    // Write Sender-String into Byte-Array
    byte[] buf1 = new byte[1];
    for (int i = 0; i < senderlen; i++) {
      // low byte of the i-th character
      sender.getBytes(i,i+1,buf1, 0);
      baos.write(buf1[0]);
    }

    // Stream out actual data
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    int rest = bais.available();
    for (int i = 0; i < rest; i++)
      baos.write((byte) bais.read());
    return baos.toByteArray();
  }

  /**
   * extracts the pure data without the prepended sender name in a copy.
   * @param data byte[]
   * @param len int
   * @return data byte[]
   */
  public static byte[] extractData(byte[] data, int len) {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(data, 2 + data[1], len - data[1] - 2);

    return baos.toByteArray();
  }

  /**
   * extracts only the sender name in a copy.
   * @param data byte[]
   * @param len int
   * @return sender String
   */
  public static String extractSender(byte[] data, int len) {

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(data, 2, data[1]);

    return new String(baos.toByteArray(), 0);
  }

  /**
   * return String for short, readable, specific and unique representation.
   * @return toString String
   */
  public String toString() {
    return _MC_ + "@" + hashCode() + "[" + super.getData()[0] + "]";
  }
}
