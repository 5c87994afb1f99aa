package mellatix.tango.pim;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * interface of Personal Information Manager,
 * it allows access to User Account Data and User Profile Data.
 *
 */

public interface PIM extends Remote {

  /**
   * returns the user ID (UID)
   * @return user id int
   * @exception RemoteException
   */
  public int   getUserId() throws RemoteException;

  /**
   * returns all allowed communities
   * @param userid int
   * @return all allowed communities Community[]
   * @exception RemoteException
   */
  public Community[] getAllowedCommunities(int userid) throws RemoteException;

  /**
   * returns string containing username and host, or "null"
   * (not legal) for access denied, e.g., "user@host.example"
   * @param userid int
   * @return user string
   * @exception RemoteException
   */
  public String identifyUser(int userid) throws RemoteException;

  /**
   * gets value of a registry entry by {type,uid?,cid?,key}
   * @param key RegKey
   * @return value byte[]
   * @exception RemoteException
   */
  public byte[] getRegDta(RegKey key) throws RemoteException;

  /**
   * @param mkeys RegKey[]
   * @return values Hashtable
   * @exception RemoteException
   */
  public Hashtable getRegDta(RegKey mkeys[]) throws RemoteException;

  /**
   * sets value of a registry entry by {type,uid?,cid?,key}
   * @param rek mellatix.tango.pim.RegEntry
   * @exception RemoteException
   */
  public void setRegDta(RegEntry rek) throws RemoteException;

  /**
   * @param reks mellatix.tango.pim.RegEntry[]
   * @exception RemoteException
   */
  public void setRegDta(RegEntry[] reks) throws RemoteException;

  /**
   * gets the property values of a user
   * @param uid_user int
   * @param key_s String
   * @return value byte[]
   * @exception RemoteException
   */
  public byte[] getUserProperty(int uid_user, String key_s) throws RemoteException;

  /**
   * gets the property values of a user
   * @param uid_user int
   * @param mkeys_s String[]
   * @return values Hashtable
   * @exception RemoteException
   */
  public Hashtable getUserProprties(int uid_user, String mkeys_s[]) throws RemoteException;

  /**
   * sets a user property
   * @param uid_user int
   * @param key_s String
   * @param value byte[]
   * @exception RemoteException
   */
  public void setUserProperty(int uid_user, String key_s,
                              byte[] value) throws RemoteException;

  /**
   * @param cid int
   * @return users int[]
   * @exception RemoteException
   */
  public int[] getCommunityUsers(int cid) throws RemoteException;
}
