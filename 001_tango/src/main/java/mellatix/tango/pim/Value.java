package mellatix.tango.pim;

/**
 * wraps a byte array into a class Value
 */
public class Value {
  public byte[] b;
  public Value(byte[] b) {
    this.b = b;
  }
}
