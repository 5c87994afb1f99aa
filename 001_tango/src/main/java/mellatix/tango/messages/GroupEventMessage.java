/*
 * On the wire this goes as type 50, then the aid, then the group's length and its ints, then the
 * data's length and bytes.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * GROUP_EVENT: application data for the listed users only.
 */
public class GroupEventMessage extends FieldMessage {
  private static final String NAMES = "aid,group,data";

  public GroupEventMessage(int aid, int[] group, byte[] data) {
    super(50, NAMES, "IAB", new Object[] {i(aid), group, data});
  }

  GroupEventMessage(DataInputStream dis) throws IOException {
    super(50, NAMES, "IAB", dis);
  }

  public int getAID() {

    return intField(0);
  }

  /**
   * Returns the stored group array itself, as read or given, not a copy.
   */
  public int[] getUserList() {

    return (int[])field(1);
  }

  public byte[] getData() {

    return (byte[])field(2);
  }
}
