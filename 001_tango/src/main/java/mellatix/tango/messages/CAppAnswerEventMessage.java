package mellatix.tango.messages;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * answer event; the first data byte holds the answer type.
 */
public class CAppAnswerEventMessage extends AppEventMessage {
  private static final String _MC_ = "CAppAnswerEventMessage";

  public CAppAnswerEventMessage(byte[] d) {

    super(30, d);
  }

  public byte getAnswerType() {

    return super.getData()[0];
  }

  /**
   * tells if answer is about master or not.
   * @return a boolean
   */
  public boolean isMaster() {

    if (super.getData()[0] == 1)
      return ((super.getData()[1] == 10) ? true : false);
    return false; // not a master answer!
  }

  /*
   * only if answer type is 3 (master name)
   */
  public String getMastername() {

    if (super.getData()[0] == 3) {
      byte[] data = super.getData();
      int len = super.getLen();

      return new String(data, 0, 1, len-1);
    } else
      return null;
  }

  /*
   * only if answer type is 2 (user name)
   */
  public String getUsername() {

    if (super.getData()[0] == 2) {
      byte[] data = super.getData();
      int len = super.getLen();

      return new String(data, 0, 1, len-1);
    } else
      return null;
  }

  /*
   * only if answer type is 4 (host name)
   */
  public String getHostname() {

    if (super.getData()[0] == 4) {
      byte[] data = super.getData();
      int len = super.getLen();

      return new String(data, 0, 1, len-1);
    } else
      return null;
  }

  /**
   * only if answer type is 8 (application event)
   */
  public String getSender() {
  
    if (super.getData()[0] == 8) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] data = super.getData();
      baos.write(data, 2, data[1]);
      return new String(baos.toByteArray(), 0);
    }
    return null;
  }

  /**
   * only if answer type is 8 (application event) the sender name is skipped,
   * otherwise only the leading type byte is stripped off
   */
  public byte[] getData() {
  
    if (super.getData()[0] == 8) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] data = super.getData();
      int len = super.getLen();
      baos.write(data, 2 + data[1], len - data[1] - 2);

      return baos.toByteArray();
    } else {// strip off first byte (type!)
             try {
             byte[] data = super.getData();
             byte[] result = new byte[data.length -1];
             System.arraycopy(data,1,result,0,data.length-1);
             return result;
       } catch(Exception exc) {
           exc.printStackTrace();
           return null;
                        }

    }

  }

  /**
   * parses and returns vector of Strings significant for participants,
   * active users and local apps answers.
   * @return vector of Strings
   */
  Vector processData() {
    int len = super.getLen();
    byte[] data = super.getData();
    Vector result = new Vector();
    byte slen;
    for (int ofs=1; ofs < len; ofs += slen) {
      slen = data[ofs];
      result.addElement(new String(data, 0, ++ofs, slen));
    }
    return result;
  }

  /**
   * only if answer type is 5 (participants)
   */
  public Vector getParticipants() {

    if( super.getData()[0] == 5)
      return processData();
    else
      return null;
  }

  /**
   * only if answer type is 6 (active users)
   */
  public Vector getActiveUsers() {

    if( super.getData()[0] == 6)
      return processData();
    else
      return null;
  }

  /**
   * only if answer type is 7 (local apps)
   */
  public Vector getLocalApps() {

    if( super.getData()[0] == 7)
      return processData();
    else
      return null;
  }

  /**
   * return String for short, readable, specific and unique representation.
   * @return toString String
   */
  public String toString() {
    return _MC_ + "@" + hashCode() + "[" + getAnswerType() + "]";
  }
}
