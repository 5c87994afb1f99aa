package mellatix.tango.protocols;

import mellatix.tango.messages.AppEventMessage;
import mellatix.tango.structures.LocalApplications;

/**
 * The plug-in's side of the connection to a local application: hands the
 * application's messages on to the other applications and the central server.
 */
public class ApplicationProtocol {
  private static final String CL = "ApplicationProtocol";

  protected LocalApplications lapps;

  /** application id, set by initAID once the application told it */
  protected int AID;

  public ApplicationProtocol(LocalApplications lapps) {
    this.lapps = lapps;
  }

  protected void initAID(int aid) {
    AID = aid;
  }

  protected void handleAPPEVENT(AppEventMessage m) {
    lapps.sendAppToOther(AID, m);
  }
}
