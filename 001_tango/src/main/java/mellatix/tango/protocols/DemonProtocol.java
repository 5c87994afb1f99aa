package mellatix.tango.protocols;

import mellatix.tango.messages.CommandMessage;
import mellatix.tango.messages.EventMessage;
import mellatix.tango.messages.JansMessage;
import mellatix.tango.messages.JaskMessage;
import mellatix.tango.messages.LogaccMessage;
import mellatix.tango.messages.LogoutMessage;
import mellatix.tango.messages.MansMessage;
import mellatix.tango.messages.MaskMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.RansMessage;
import mellatix.tango.messages.RaskMessage;
import mellatix.tango.messages.StartedMessage;
import mellatix.tango.messages.SupdMessage;
import mellatix.tango.structures.CentralServer;
import mellatix.tango.test.Log;
import mellatix.tango.threads.ThreadOut;

/**
 * The client side of the connection to the central server: answers PINGs,
 * hands events to the local applications and every other message to the
 * control applet, and sends STARTED and LOGOUT.
 */
public class DemonProtocol {
  private static final String CL = "DemonProtocol";

  /** the thread sending to the central server */
  protected ThreadOut out;

  protected CentralServer cs;

  /** UID given by the central server at login, 0 before */
  protected int UID;

  public DemonProtocol(ThreadOut out, CentralServer cs) {
    this.out = out;
    this.cs = cs;
    UID = 0;
  }

  /** application id has started in session what */
  public void started(int id, int what) {
    out.putMessage(new StartedMessage(id, what));
  }

  public void logout() {
    Log.out.println(CL + ".logout(): UID=" + UID, 2);
    out.putMessage(new LogoutMessage(UID));
  }

  public void handlePING(PingMessage m) {
    out.putMessage(m);
  }

  public void handleLOGACC(LogaccMessage m) {
    UID = m.getUID();
    toCAB(m);
  }

  public void handleRASK(RaskMessage m) {
    toCAB(m);
  }

  public void handleRANS(RansMessage m) {
    toCAB(m);
  }

  public void handleJASK(JaskMessage m) {
    toCAB(m);
  }

  public void handleJANS(JansMessage m) {
    toCAB(m);
  }

  public void handleMASK(MaskMessage m) {
    toCAB(m);
  }

  public void handleMANS(MansMessage m) {
    toCAB(m);
  }

  public void handleSUPD(SupdMessage m) {
    toCAB(m);
  }

  public void handleCOMMAND(CommandMessage m) {
    toCAB(m);
  }

  public void handleEVENT(EventMessage m) {
    // -7 marks a global (control) event, which goes to the control applet
    if (m.getAID() == -7)
      toCAB(m);
    else
      cs.sendCSToApp(m);
  }

  private void toCAB(Message m) {
    Log.out.println(CL + ": " + m, 2);
    cs.sendCSToCAB(m);
  }
}
