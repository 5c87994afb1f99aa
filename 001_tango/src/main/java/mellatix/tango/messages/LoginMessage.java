/*
 * Type 11 followed by username and password, each written by writeUTF with its two-byte length
 * first.
 */
package mellatix.tango.messages;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * LOGIN: user name and password.
 */
public class LoginMessage extends FieldMessage {
  private static final String NAMES = "username,passwd";

  public LoginMessage(String username, String passwd) {
    super(11, NAMES, "SS", new Object[] {username, passwd});
  }

  /**
   * Net.receive calls this after reading code 11.
   */
  LoginMessage(DataInputStream dis) throws IOException {
    super(11, NAMES, "SS", dis);
  }

  public String getUsername() {

    return (String)field(0);
  }

  public String getPasswd() {

    return (String)field(1);
  }
}
