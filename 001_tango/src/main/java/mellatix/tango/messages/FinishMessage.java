/*
 * Type code 2 followed by one int, the aid; Net.receive reads that code, then calls the stream
 * constructor to read the aid.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * FINISH: application aid has ended.
 */
public class FinishMessage extends FieldMessage {
  private static final String NAMES = "aid";

  public FinishMessage(int aid) {
    super(2, NAMES, "I", new Object[] {i(aid)});
  }

  FinishMessage(DataInputStream dis) throws IOException {
    super(2, NAMES, "I", dis);
  }

  public int getAID() {

    return intField(0);
  }
}
