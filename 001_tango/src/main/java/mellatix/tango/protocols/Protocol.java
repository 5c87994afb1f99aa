package mellatix.tango.protocols;

import mellatix.tango.messages.Net;

/**
 * base of the protocols on a connection to the central server
 */
public abstract class Protocol {

  /**
   * the connection the messages come from, set by the reading thread
   */
  protected Net n;
}
