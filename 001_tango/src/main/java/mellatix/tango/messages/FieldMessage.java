package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * base of the messages between the central server and its clients.
 * The fields follow the type code in their order; the kinds string holds one
 * letter a field: I an int, S a String, B a byte array, A an int array
 * (arrays go as their length, then their elements).
 */
abstract class FieldMessage extends Message {
  private String names;
  private String kinds;
  private Object fields[];

  FieldMessage(int type, String names, String kinds, Object fields[]) {
    this.type = type;
    this.names = names;
    this.kinds = kinds;
    this.fields = fields;
  }

  /**
   * reads the fields from the stream; the type code is already read.
   */
  FieldMessage(int type, String names, String kinds, DataInputStream dis)
    throws IOException {
    this(type, names, kinds, new Object[kinds.length()]);
    for (int i=0; i<fields.length; i++) {
      switch (kinds.charAt(i)) {
        case 'I':
          fields[i] = new Integer(dis.readInt());
          break;
        case 'S':
          fields[i] = dis.readUTF();
          break;
        case 'B':
          byte data[] = new byte[readLength(dis)];
          dis.readFully(data);
          fields[i] = data;
          break;
        default:
          int list[] = new int[readLength(dis)];
          for (int j=0; j<list.length; j++)
            list[j] = dis.readInt();
          fields[i] = list;
      }
    }
  }

  private static int readLength(DataInputStream dis) throws IOException {
    int len = dis.readInt();
    if (len < 0)
      throw new IOException("FieldMessage: invalid length " + len);
    return len;
  }

  public void send(DataOutputStream dos) throws IOException {
    dos.writeInt(type);
    for (int i=0; i<fields.length; i++) {
      switch (kinds.charAt(i)) {
        case 'I':
          dos.writeInt(intField(i));
          break;
        case 'S':
          dos.writeUTF((String)fields[i]);
          break;
        case 'B':
          byte data[] = (byte[])fields[i];
          dos.writeInt(data.length);
          dos.write(data, 0, data.length);
          break;
        default:
          int list[] = (int[])fields[i];
          dos.writeInt(list.length);
          for (int j=0; j<list.length; j++)
            dos.writeInt(list[j]);
      }
    }
    dos.flush();
  }

  int intField(int i) {
    return ((Integer)fields[i]).intValue();
  }

  Object field(int i) {
    return fields[i];
  }

  static Integer i(int value) {
    return new Integer(value);
  }

  /**
   * return String for short, readable, specific and unique representation.
   * @return toString String
   */
  public String toString() {
    String cl = getClass().getName();
    StringBuffer sb = new StringBuffer(cl.substring(cl.lastIndexOf('.') + 1));
    sb.append("@" + hashCode() + "[");
    StringTokenizer st = new StringTokenizer(names, ",");
    for (int i=0; i<fields.length; i++) {
      if (i > 0)
        sb.append(",");
      sb.append(st.nextToken() + "=");
      if (kinds.charAt(i) == 'B')
        sb.append("byte[" + ((byte[])fields[i]).length + "]");
      else if (kinds.charAt(i) == 'A')
        sb.append("int[" + ((int[])fields[i]).length + "]");
      else
        sb.append(fields[i]);
    }
    return sb.append("]").toString();
  }
}
