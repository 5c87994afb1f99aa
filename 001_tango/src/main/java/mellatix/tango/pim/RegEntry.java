/*
 * Registry key plus its byte value; new entries default to USER scope.
 */
package mellatix.tango.pim;

import java.io.Serializable;

public class RegEntry extends RegKey implements Serializable {

  public byte value[];

  public RegEntry() {
    type = USER;
  }
}
