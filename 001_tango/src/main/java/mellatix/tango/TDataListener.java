package mellatix.tango;

/** receives the data sent on a channel. */
public interface TDataListener {

	public void receive (byte[] data);
}
