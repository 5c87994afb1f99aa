/*
 * Serializable registry lookup key: scope type, user and community ids, key name.
 */
package mellatix.tango.pim;

import java.io.Serializable;

public class RegKey implements Serializable {

  /**
   * Equals 7, the sum of all three scope values.
   */
  public static final int ANY    = 3+4;
  public static final int USER   = 1;
  public static final int COMMUNITY = 2;
  public static final int GLOBAL = 4;

  public int type = ANY;
  public int uid, cid;
  public String key;
}
