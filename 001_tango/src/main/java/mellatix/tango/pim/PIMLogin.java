/*
 * Remote login interface whose authenticate call returns a PIM for the given credentials.
 */
package mellatix.tango.pim;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * PIMService for login procedure.
 */

public interface PIMLogin extends Remote {
  public PIM authenticate(String login, String password)
    throws RemoteException;
}
