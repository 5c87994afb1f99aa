package mellatix.tango;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import mellatix.tango.extras.BvListener;
import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.messages.CAppAnswerEventMessage;
import mellatix.tango.structures.LocalBase;

/**
 * The client-side Tango interface.
 */
public class TAgent implements TLListener {

	private static final String CL = "TAgent";

	/**
	 * This is a special channel-id, reserved for handling non-channel
	 * messages.
	 * 
	 * These are "plain" messages, that don't belong to any channel. This is
	 * a tricky solution: instead of adding new TDataListeners for every new
	 * channel feature that comes up, we just distinguish this one.
	 */
	public static final int NONCHANNEL_CHANNELID = -128;

	/**
	 * The local half of the communication "channel".
	 */
	private TLAgent lAgent;

	/**
	 * The thread that takes care of handling client's private messages.
	 */
	private QueueHandler priMsgQueue;

	/**
	 * The thread that takes care of handling server's messages.
	 */
	private QueueHandler sysMsgQueue;

	/**
	 * All client's data listeners.
	 * 
	 * Keys: channelId's - values: Vector's of TDataListeners
	 */
	protected Hashtable channels = new Hashtable();

	/**
	 * All client's control listeners.
	 */
	protected Vector contList = new Vector();

	/**
	 * All client's blackboard listeners.
	 */
	protected Vector bvList = new Vector();

	/**
	 * True <=> this client is a master.
	 */
	protected Boolean isMaster; // null <=> not filled!

	/**
	 * Holds the flag from before the last "is master" answer. handleSysMsgAsync compares it with
	 * the new one to detect a change.
	 */
	private Boolean a_isMaster; // the old master flag (for async.)

	/**
	 * Master's name.
	 */
	protected String masterName;

	/**
	 * The user name of this client.
	 */
	protected String userName;

	/**
	 * The participants' name of this session.
	 */
	private Vector participants;

	private Vector a_participants; // the old participants list (for async.)

	/**
	 * Participant names and their user ids.
	 * 
	 * Key : participant name value: UID (Integer)
	 */
	protected Hashtable partipuids;

	/**
	 * Objects for synchronized queries to the server.
	 */
	private SyncQuery sq_isMaster = new SyncQuery(this, (byte) 1);

	private SyncQuery sq_masterName = new SyncQuery(this, (byte) 3);

	private SyncQuery sq_userName = new SyncQuery(this, (byte) 2);

	private SyncQuery sq_participants = new SyncQuery(this, (byte) 5);

	private SyncQuery sq_partipuid = new SyncQuery(this, (byte) 125);

	/**
	 * The version of this Tango.
	 */
	public static String getVersion() {
		return LocalBase.getPluginVersion();
	}

	/**
	 * Create a "non-initialized" Tango interface.
	 * 
	 * A new TLAgent (local half) must be set, using the <CODE>setTLAgent()
	 * </CODE> method. TAgent's actions won't function until the TLAgent
	 * is set.
	 */
	public TAgent() {
	}

	/**
	 * Provide this client with a brand new TLagent (a local half of the
	 * communication "channel").
	 * 
	 * Don't forget to add all necessary TDataListeners, TControlListeners,
	 * etc. after reseting the TLAgent.
	 */
	public void setTLAgent(TLAgent lAgent) {
		// a reset releases the previous local half and its queue threads
		if (this.lAgent != null) {
			this.lAgent.exit();
			priMsgQueue.stop();
			sysMsgQueue.stop();
		}
		// init message queues
		String sysTName = CL + "[" + lAgent.getSessionId() + "].sysMsgQueue";
		// Every call starts two new queue threads. The private-message thread runs one step below
		// the current priority, but never below MIN_PRIORITY.
		sysMsgQueue = new QueueHandler(sysTName, new SysMsgHandler(this));
		Thread sThread = new Thread(sysMsgQueue, sysTName);
		sThread.start();

		String priTName = CL + "[" + lAgent.getSessionId() + "].priMsgQueue";
		priMsgQueue = new QueueHandler(priTName, new PriMsgHandler(this));
		Thread pThread = new Thread(priMsgQueue, priTName);
		pThread.setPriority(Math.max(pThread.getPriority() - 1,
				Thread.MIN_PRIORITY));
		pThread.start();

		// hook up to the new lAgent
		this.lAgent = lAgent;
		// The listener is attached last, so both queues already exist when receive() is first
		// called.
		this.lAgent.setTLListener(this);
	}

	/**
	 * Create a Tango interface.
	 * 
	 * After creation, data and control listeners may be added, and messages
	 * can be sent and received.
	 * 
	 * @param lAgent
	 *            the local half of the communication "channel".
	 */
	public TAgent(TLAgent lAgent) {
		this();
		setTLAgent(lAgent);
	}

	/**
	 * Exit form the Tango system.
	 * 
	 * All communication will stop, and there will be no more Tango-related
	 * events triggered, no more Tango-related operations possible.
	 * 
	 * This TAgent won't be usable ever again.
	 */
	public void exit() {
		// The local half stops first so no new messages arrive. Waiting queries are then released,
		// and the queue threads are stopped.
		lAgent.exit();

		// stop all threads
		sq_isMaster.quit();
		sq_masterName.quit();
		sq_userName.quit();
		sq_participants.quit();
		sq_partipuid.quit();
		priMsgQueue.stop();
		sysMsgQueue.stop();
	}

	/**
	 * Add an application (data) listener to the tango system for a specified
	 * channel ID.
	 */
	public void addTDataListener(int channelId, TDataListener l) {
		Integer cid = new Integer(channelId);

		Vector tlisteners = (Vector) channels.get(cid);
		if (tlisteners == null) {
			/* no listeners for this channel yet: new list */
			tlisteners = new Vector();
			channels.put(cid, tlisteners);
		}

		// Remove-then-add keeps one copy per channel. Re-adding an existing listener moves it to
		// the end, so it is called last.
		tlisteners.removeElement(l);
		tlisteners.addElement(l);
	}

	/**
	 * Add a general application (data) listener to the Tango system.
	 * 
	 * It's actually just a TDataListener for the NONCHANNEL_CHANNELID.
	 */
	public void addTDataListener(TDataListener l) {
		addTDataListener(NONCHANNEL_CHANNELID, l);
	}

	/**
	 * Remove an application (data) listener of the tango system.
	 * 
	 * This is a general method - it will remove this listener no matter what
	 * channels it's assigned to.
	 */
	public void removeTDataListener(TDataListener l) {
		// iterate through all channels
		Enumeration tlVectors = channels.elements();

		while (tlVectors.hasMoreElements()) {
			Vector listeners = (Vector) tlVectors.nextElement();

			// remove this listener
			listeners.removeElement(l);
		}

	}

	/**
	 * Add a TControlListener to the Tango system.
	 */
	public void addTControlListener(TControlListener c) {
		contList.removeElement(c); // make it the last one in the list
		contList.addElement(c);
	}

	/**
	 * Remove a TControlListener from the Tango system.
	 */
	public void removeTControlListener(TControlListener c) {
		contList.removeElement(c);
	}

	/**
	 * Add a blackboard listener to the Tango system.
	 */
	public void addBvListener(BvListener l) {
		bvList.removeElement(l); // make it the last one in the list
		bvList.addElement(l);
	}

	/**
	 * Remove a BvListener from the Tango system.
	 */
	public void removeBvListener(BvListener l) {
		bvList.removeElement(l);
	}

	/**
	 * React on messages that we got from other clients
	 */
	public final void receive(AppEventMessage m) {
		int type = m.getType();

		// Type 31 carries channel data from other clients. Type 30 carries server answers.
		if (type == 31) { // a priMsg (data)
			priMsgQueue.add(m);
		} else if (type == 30) { // a sysMsg
			CAppAnswerEventMessage cm = null;

			try {
				// The synchronous step updates the cached fields and answers waiting queries
				// before the message is queued. That way async listeners see the new values. A
				// message of the wrong class is logged and dropped.
				cm = (CAppAnswerEventMessage) m;

				// -> sync
				handleSysMsgSync(cm);

				// -> async
				sysMsgQueue.add(cm);
			} catch (ClassCastException e) {
				System.err.println(CL + ".receive(" + m + "): " + e);
				return;
			}
		} else {
			System.err.println(CL + ".receive(" + m + "): no such type: "
					+ type);
		}
	}

	/**
	 * Handle private (peer-to-peer) messages.
	 */
	final void handlePriMsg(AppEventMessage m) {
		byte[] msgData = m.getData();

		if (msgData == null || msgData.length < 1) {
			System.err.println(CL + ".handlePriMsg(" + m + "): empty message");
			return;
		}

		// The first byte is the channel id and the rest is the payload. For example, {5,1,2}
		// delivers {1,2} to channel 5's listeners. A message holding only the id byte delivers an
		// empty array.
		byte channelId = msgData[0]; // extract channel ID

		byte[] data = new byte[msgData.length - 1];
		System.arraycopy(msgData, 1, data, 0, data.length); // extract data

		// The byte is sign-extended, so -128 finds the NONCHANNEL_CHANNELID listeners.
		Vector dl = (Vector) channels.get(new Integer(channelId));

		if (dl != null) {
			/* we handle this channel */
			dl = (Vector) dl.clone(); // a listener may remove itself while it is told
			for (int i = 0; i < dl.size(); i++)
				((TDataListener) dl.elementAt(i)).receive(data);
		} else {
			// just ignore: this is not necessarily an error
			// we just don't have to know the registered channels
		}
	}

	/**
	 * Handle system messages.
	 * 
	 * This is the zero-th cycle - we only handle here the synhronized
	 * queries. Szynchronized queries will be removed here, and the appropritate 
	 * handler methods will be called (asynchronously).
	 */
	private final synchronized void handleSysMsgSync(CAppAnswerEventMessage m) {
		switch (m.getAnswerType()) {
		case 1: // is master
			// Clearing masterName makes the next getMasterName() ask the server again.
			masterName = null; // this will force a new query ASAP
			isMaster = new Boolean(m.isMaster());
			sq_isMaster.response(m);
			break;

		case 3: // master name
			masterName = m.getMastername();
			sq_masterName.response(m);
			break;

		case 2: // user name
			userName = m.getUsername();
			sq_userName.response(m);
			break;

		case 5: // participants
			// Clearing partipuids makes the next getUID() query the table again.
			partipuids = null; // this will force a new query ASAP
			participants = m.getParticipants();
			sq_participants.response(m);
			break;

		case 125: // participant user ids
			byte[] d = m.getData();

			ByteArrayInputStream bais = new ByteArrayInputStream(d);
			DataInputStream dis = new DataInputStream(bais);

			partipuids = new Hashtable();

			try {
				// Records are an int uid followed by a UTF nick, repeated until the data runs out.
				// A repeated nick keeps the last uid. If a read fails, the entries read so far are
				// kept and the waiting query is still answered.
				while (dis.available() > 0) {
					Integer uid = new Integer(dis.readInt());
					String nick = dis.readUTF();
					partipuids.put(nick, uid);
				} // while

			} catch (IOException e) {
				System.err.println(CL + ".handleSysMsgSync(" + m + ")" + ": "
						+ "error processing PARTIPUID message!: " + e);
				e.printStackTrace();
			}

			sq_partipuid.response(m);
			break;

		default:
			break;

		} // switch
	}

	/**
	 * Handle system messages.
	 * 
	 * This is the first cycle - here we handle "gentle", asynchronous
	 * messages. Here Tango users are notified about Master/participant changes
	 * and such.
	 */
	final void handleSysMsgAsync(CAppAnswerEventMessage m) {
		switch (m.getAnswerType()) {
		case 1: // is master
			// This message's own flag: the sync step may already hold a later one.
			Boolean isMaster = new Boolean(m.isMaster());
			// The first answer only records a baseline and notifies nobody.
			if (a_isMaster == null) {
				// a_-value is not initialized: initialize and do nothing
				a_isMaster = isMaster;
				break;
			}

			// Listeners get isMaster() and getMasterName(). The latter may query the server,
			// because the sync step cleared masterName.
			if (!(a_isMaster.equals(isMaster))) {
				// the master has really changed
				// inform all the control listeners
				for (int i = 0; i < contList.size(); i++)
					((TControlListener) contList.elementAt(i)).masterChanged(
							isMaster(), getMasterName());

				a_isMaster = isMaster;
			}

			break;

		case 5: // participants
			// This message's own list: the sync step may already hold a later one.
			Vector participants = m.getParticipants();
			if (a_participants == null) {
				// a_-vector is not initialized: initialize and do nothing
				a_participants = participants;
				break;
			}

			// find users that have *left*
			for (int i = 0; i < a_participants.size(); i++) {
				Object participant = a_participants.elementAt(i);

				// check if the new list contains this member
				if (!participants.contains(participant)) {
					// it's not in the new list -> it has left!

					// inform the control listeners
					for (int j = 0; j < contList.size(); j++)
						((TControlListener) contList.elementAt(j))
								.participantLeft((String) participant);
				} // if

			} // for i

			// find users that have *joined*
			for (int i = 0; i < participants.size(); i++) {
				Object participant = participants.elementAt(i);

				// check if the old list contains this member
				if (!a_participants.contains(participant)) {
					// it's not in the old list -> it has joined!

					// inform the control listeners
					for (int j = 0; j < contList.size(); j++)
						((TControlListener) contList.elementAt(j))
								.participantJoined((String) participant);
				} // if

			} // for i

			a_participants = participants;
			break;

		case 60: // blackboard join
			// Layout: byte t, int eId, int uid, then a length-prefixed nick. Messages 61 and 63
			// omit the leading byte, and 62 carries no data.
			byte[] dJoin = m.getData();

			ByteArrayInputStream baisJoin = new ByteArrayInputStream(dJoin);
			DataInputStream disJoin = new DataInputStream(baisJoin);
			try {
				byte t = disJoin.readByte();
				int eId = disJoin.readInt();
				int uid = disJoin.readInt();

				String nick = getStringForBv(disJoin);
				System.out.println("\t[" + t + "](" + nick + "," + uid + ","
						+ eId + ")");
				for (int i = 0; i < bvList.size(); i++) {
					((BvListener) bvList.elementAt(i)).connected(nick, uid, eId);
				}

			} catch (IOException e) {
				System.err.println(CL + ".handleSysMsgSync(" + m + ")" + ": "
						+ "error processing JOIN message!: " + e);
				e.printStackTrace();
			}

			break;
		case 61: // blackboard new participant
			byte[] dNew = m.getData();

			ByteArrayInputStream baisNew = new ByteArrayInputStream(dNew);
			DataInputStream disNew = new DataInputStream(baisNew);
			try {
				int eId = disNew.readInt();
				int uid = disNew.readInt();

				String nick = getStringForBv(disNew);

				for (int i = 0; i < bvList.size(); i++) {
					((BvListener) bvList.elementAt(i)).participantJoined(nick,
							uid, eId);
				}

			} catch (IOException e) {
				System.err.println(CL + ".handleSysMsgSync(" + m + ")" + ": "
						+ "error processing NEW message!: " + e);
				e.printStackTrace();
			}

			break;
		case 62: // blackboard disconnect
			for (int i = 0; i < bvList.size(); i++) {
				((BvListener) bvList.elementAt(i)).disconnected();
			}

			break;

		case 63: // blackboard participant deleted
			byte[] dDel = m.getData();

			ByteArrayInputStream baisDel = new ByteArrayInputStream(dDel);
			DataInputStream disDel = new DataInputStream(baisDel);
			try {
				int eId = disDel.readInt();
				int uid = disDel.readInt();

				String nick = getStringForBv(disDel);

				for (int i = 0; i < bvList.size(); i++) {
					((BvListener) bvList.elementAt(i)).participantLeft(nick,
							uid, eId);
				}

			} catch (IOException e) {
				System.err.println(CL + ".handleSysMsgSync(" + m + ")" + ": "
						+ "error processing DELETE message!: " + e);
				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * Read a string prefixed with its one-byte length.
	 */
	private String getStringForBv(DataInputStream dis) throws IOException {
		// The length byte is signed, so a nick can be at most 127 bytes. Negative lengths are
		// rejected. Bytes are decoded with the platform default charset.
		int l = dis.readByte();
		if (l < 0) {
			throw new IOException("invalid string length: " + l);
		}
		byte[] b = new byte[l];

		dis.readFully(b);

		String nick = new String(b);
		return nick;

	}

	/**
	 * Send a AppEventMessace to the other components of the Tango system -
	 * directly to the lAgent. Meant for internal purposes.
	 */
	void send(AppEventMessage m) {
		lAgent.send(m);
	}

	/**
	 * Sends a message in a given channel to all components of the tango
	 * system.
	 * 
	 * Messages sent with this type of send() will be distributed (received)
	 * in a specified channelId to all the TDataListeners registered with that
	 * channelId in the communication "channel".
	 * 
	 * @param channelId
	 *            channel ID
	 * @param data
	 *            the message that will be received by the receivers of the
	 *            message in given channelId (a copy will be created)
	 * 
	 * @see #send(byte[])
	 * @see #selectiveSend(int, String[], byte[])
	 * @see mellatix.tango.TDataListener
	 */
	public void send(int channelId, byte[] data) {
		/* create a copy of the given data + channel ID byte */
		byte[] msgData = new byte[1 + data.length];
		// Only the low byte of channelId is sent. For example, channel 200 goes out as -56 and
		// reaches listeners registered under -56, so only -128..127 round-trip.
		msgData[0] = (byte) channelId;

		System.arraycopy(data, 0, msgData, 1, data.length);

		AppEventMessage m = new AppEventMessage(31, msgData);
		lAgent.send(m);
	}

	/**
	 * Sends a message in a given channel to a specified selection of
	 * participants.
	 * 
	 * Messages sent with this type of send() will be distributed (received)
	 * in a specified channelId: only to chosen participants - all the
	 * TDataListeners registered with that channelId in the communication
	 * "channel" of participants on the selection list, and no other.
	 * 
	 * @param channelId
	 *            channel ID
	 * @param participants
	 *            selected participants
	 * @param data
	 *            the message that will be received by the receivers of the
	 *            message in given channelId (a copy will be created)
	 * 
	 * @see #selectiveSend(String[], byte[])
	 * @see #send(int, byte[])
	 * @see mellatix.tango.TDataListener
	 */
	public void selectiveSend(int channelId, String[] participants, byte[] data) {
		// getUID throws NoSuchElementException for an unknown name before anything is sent.
		int uids[] = new int[participants.length];

		for (int i = 0; i < uids.length; i++)
			uids[i] = getUID(participants[i]);

		/* create a copy of the given data + channel ID byte */
		byte[] msgData = new byte[1 + data.length];
		msgData[0] = (byte) channelId;

		System.arraycopy(data, 0, msgData, 1, data.length);

		lAgent.send(uids, new AppEventMessage(31, msgData));
	}

	/**
	 * Sends a message to all components of the Tango system.
	 * 
	 * Messages sent with this type of send() will be distributed (received)
	 * to all the TDataListeners registered with the NONCHANNEL_CHANNELID in
	 * the communication "channel".
	 * 
	 * @param data
	 *            the message that will be received by the receivers of the
	 *            message in this channel (a copy will be created)
	 * 
	 * @see #selectiveSend(String[], byte[])
	 * @see #send(int, byte[])
	 * @see #NONCHANNEL_CHANNELID
	 * @see mellatix.tango.TDataListener
	 */
	public void send(byte[] data) {
		send(NONCHANNEL_CHANNELID, data);
	}

	/**
	 * Sends a message to a specified selection of participants.
	 * 
	 * Messages sent with this type of send() will be distributed (received)
	 * only to chosen participants - all the TDataListeners registered with
	 * the NONCHANNEL_CHANNELID in the communication "channel" of participants
	 * on the selection list, and no other.
	 * 
	 * @param selected
	 *            selected participants
	 * @param data
	 *            the message that will be received by the receivers of the
	 *            message in this channel (a copy will be created)
	 * 
	 * @see #send(byte[])
	 * @see #send(int, byte[])
	 * @see #NONCHANNEL_CHANNELID
	 * @see mellatix.tango.TDataListener
	 */
	public void selectiveSend(String[] selected, byte[] data) {
		selectiveSend(NONCHANNEL_CHANNELID, selected, data);
	}

	/**
	 * Get a User Id number for a certain nick name.
	 */
	protected int getUID(String user) throws NoSuchElementException {
		// The table is missing until the first query, and after any participants answer: read it
		// once, and a quit query leaves it missing.
		Hashtable p = partipuids;
		if (p == null) {
			sq_partipuid.query();
			p = partipuids;
		}

		Integer r = p == null ? null : (Integer) p.get(user);
		if (r == null) {
			throw new NoSuchElementException(user);
		}

		return r.intValue();
	}

	/**
	 * Get this client's user name.
	 */
	public String getUserName() {
		if (userName == null) {
			sq_userName.query();
		}
		return userName;
	}

	/**
	 * Get this Tango's participants, current participants.
	 */
	protected Vector getParticipants() {
		if (participants == null)
			sq_participants.query();

		return participants;
	}

	/**
	 * Get this Tango's participants, current participants.
	 */
	public String[] getParticipantNames() {
		return vectorToStringArray(getParticipants());
	}

	/**
	 * Get this tango's current master's name.
	 */
	public String getMasterName() {
		if (masterName == null)
			sq_masterName.query();

		return masterName;
	}

	/**
	 * Is this client the master.
	 */
	public boolean isMaster() {
		if (isMaster == null)
			sq_isMaster.query();

		// Unboxing relies on the query having set isMaster.
		return isMaster.booleanValue();
	}

	/**
	 * Is this client able to send/receive sound.
	 */
	public boolean isAudioAvailable() {
		return LocalBase.isAudioAvailable();
	}

	/**
	 * Convert a Vector to a String array
	 * 
	 * @param l
	 *            the vector
	 * @return the vector's contents in a String array
	 */
	private static String[] vectorToStringArray(Vector l) {
		// A null vector gives null, and elements are converted with toString().
		if (l == null)
			return null;

		int len = l.size();
		String[] r = new String[len];

		for (int i = 0; i < len; i++)
			r[i] = l.elementAt(i).toString();

		return r;
	}

	/**
	 * Convert an array into a String. Just a secondary toString() method used
	 * by Sysout.
	 * 
	 * @param a
	 *            array
	 * @return a string version of the array -e.g. @ "{elem1,elem2}"
	 */
	private static String arrayToString(Object[] a, String pre, String delim,
			String suf) {
		// max is 6 plus the element count. The loop runs once per element and adds a delimiter
		// after all but the last one. For example, {"a","b"} with the defaults gives "{a,b}", and
		// a null array gives "{}".
		int max = 6 + ((a != null) ? (a.length) : 0); // summary length: delims,
														// etc.
		StringBuffer r = new StringBuffer(max * 10);

		if (pre != null)
			r.append(pre);

		if (a != null)
			for (int i = 0; i < max - 6; i++) {
				r.append(a[i].toString());
				if (i < max - 7)
					r.append(delim);
			}

		if (suf != null)
			r.append(suf);

		return r.toString();
	}

	/**
	 * Convert an array into a String. Just a secondary toString() method used
	 * by Sysout. The default pre=,suf. format.
	 */
	private static String arrayToString(Object[] a) {
		return arrayToString(a, "{", ",", "}");
	}

	/**
	 * Convert a Vector to a String.
	 * 
	 * @param l
	 *            the vector
	 * @return the vector's contents in a string @ "{elem1,elem2}"
	 */
	private static String vectorToString(Vector l) {
		return arrayToString(vectorToStringArray(l));
	}

	/**
	 * This can trigger server queries for the user name and master flag.
	 */
	public String toString() {
		return CL + "[" + "sid=" + lAgent.getSessionId() + ",userName="
				+ getUserName() + ",isMaster=" + isMaster() + "]";
	}

	public static void main(String[] argv) {

		System.out.println(getVersion());
	}

}
