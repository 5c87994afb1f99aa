package mellatix.tango.structures;

import java.util.Vector;

import mellatix.tango.test.Log;

/**
 * Class Applications sorts the Application IDs to different
 * vectors. Each vector contains just one information.
 * Vector AIDVector contains AIDs, SIDVector contains SIDs,
 * UIDVector the users (UIDs) and Enabled is set if the
 * confirmation for the joining of an application is given.
 * All information with the same index i are belongig to each
 * application.
 */
public class Applications {

    /**
     * Parallel vectors: index i in all four describes the same application, so every add and
     * remove must change all four at that index.
     */
    public Vector AIDVector = new Vector();
    public Vector SIDVector = new Vector();
    public Vector UIDVector = new Vector();
    public Vector Enabled = new Vector();

    /**
     * Adds an application AID to the other three vectors.
     * @param AID Application ID to add
     * @param SID session ID
     * @param UID user ID
     */
    public void addApplication(int AID, int SID, int UID) {

        // Boxed values let indexOf compare by value through equals.
        Integer taid = new Integer(AID);
        Integer tsid = new Integer(SID);
        Integer tuid = new Integer(UID);
        // A new application starts disabled until enableApp is called for it.
        Boolean btemp = Boolean.FALSE;

        // A duplicate AID is only logged; the vectors stay unchanged.
        if (AIDVector.indexOf(taid) == -1) {
            AIDVector.addElement(taid);
            SIDVector.addElement(tsid);
            UIDVector.addElement(tuid);
            Enabled.addElement(btemp);
        }
        else {
            Log.out.println("Applications: application " + AID + " already exists, cannot add",2);
        }
    }

    /**
     * Returns a vector which contains all AIDs of a user.
     * @param UID user ID
     * @return vector with AIDs.
     */
    public Vector getApplications(int UID) {

        Vector tempvector = new Vector();
        Integer ttint;
        Integer tuid = new Integer(UID);
        int m = 0;
        int l = 0;

        // Each search starts after the last hit. For UIDVector [5, 7, 5] and UID 5, the hits are 0
        // and 2, then -1 ends the loop.
        while (m != -1) {
            m = UIDVector.indexOf(tuid, l);
            l = m + 1;
            if (m != -1) {
                ttint = (Integer) AIDVector.elementAt(m);
                tempvector.addElement(ttint);
            }
        }
        // No match returns an empty vector, not null.
        if (tempvector.size() == 0)
            Log.out.println("Applications: user " + UID + " does not run any application",2);
        return(tempvector);
    }

    /**
     * Returns the session ID of session in which a application runs.
     * @param AID application ID
     * @return session ID
     */
    public int getSession(int AID) {

        Integer taid = new Integer(AID);
        // Stays -1 for an unknown AID.
        int tempint = -1;
        int i = AIDVector.indexOf(taid);

        if (i != -1) {
            tempint = (Integer) SIDVector.elementAt(i);
        }
        else  {
            Log.out.println("Applications: application " + AID + " does not exist",2);
        }
        return(tempint);
    }

    /**
     * Removes the specified application from all four vectors.
     * @param AID application ID
     * @return true if the removed application was the last one of its
     *         session, else false
     */
    public boolean removeApplication(int AID) {

        Integer taid = new Integer(AID);
        Integer tsid;
        int i = AIDVector.indexOf(taid);
        boolean tempbool = false;

        if (i != -1) {
            // SIDVector is shrunk last, so index i still points at this application's session when
            // it is read below.
            AIDVector.removeElementAt(i);
            UIDVector.removeElementAt(i);
            Enabled.removeElementAt(i);
            tsid = (Integer) SIDVector.elementAt(i);
            SIDVector.removeElementAt(i);
            // True only if no other application remains in that session.
            if (SIDVector.indexOf(tsid) == -1)
                tempbool = true;
        }
        else {
            Log.out.println("Applications: application " + taid + " does not exist",2);
        }
        return(tempbool);
    }

    /**
     * Removes all applications, which run in session SID.
     * @param SID session ID
     */
    public void removeFromSession(int SID) {

        Integer tsid = new Integer(SID);
        int m = 0;
        int l = 0;

        while (m != -1) {
            m = SIDVector.indexOf(tsid, l);
            // l stays at m because removing shifts the next entry into index m. For SIDVector [3,
            // 3, 4] and SID 3, both removals happen at index 0, then the search returns -1.
            l = m;
            if (m != -1)
            {
                SIDVector.removeElementAt(m);
                AIDVector.removeElementAt(m);
                UIDVector.removeElementAt(m);
                Enabled.removeElementAt(m);
            }
        }
    }

    /**
     * Checks if user UID runs an application in session SID.
     * @param SID session ID
     * @param UID user ID
     * @return true if the user has an application in the session else false
     */
    public boolean inSession(int SID, int UID) {

        Integer si = new Integer(SID);
        int m = 0;
        boolean found = false;

        // m is moved past each hit, so elementAt(m - 1) reads the hit and the next search starts
        // after it; the loop stops at the first entry of user UID.
        do {
            m = SIDVector.indexOf(si, m);
            if (m != -1) {
                m++;
                Integer ui = (Integer) UIDVector.elementAt(m - 1);
                found = (ui.intValue() == UID);
            }
        } while ((m != -1) && !found);
        return(found);
    }

    /**
     * Returns the application ID of the application of user UID that runs
     * in session SID, or 0 if there is none.
     * @param SID session ID
     * @param UID user ID
     * @return application ID
     */
    public int getAID(int SID, int UID) {

        Integer si = new Integer(SID);
        int m = 0;
        boolean found = false;
        // Stays 0 when no application of that user is in the session.
        int tempint = 0;

        do {
            m = SIDVector.indexOf(si, m);
            if (m != -1) {
                m++;
                Integer ui = (Integer) UIDVector.elementAt(m - 1);
                found = (ui.intValue() == UID);
                if (found) {
                    Integer ai = (Integer) AIDVector.elementAt(m - 1);
                    tempint = ai;
                }
            }
        } while ((m != -1) && !found);
        return(tempint);
    }

    /**
     * Returns the size of the AIDVector aka the number of all elements.
     * @return size of AIDVector
     */
    public int getSize() {
        return(AIDVector.size());
    }

    /**
     * Returns session ID at a specific element of SIDVector specified by i.
     * @param i
     * @return session ID at element i
     */
    public int getSID(int i) {

        Integer ttint;

        // An index out of range is logged and yields 0.
        try {
            ttint = (Integer) SIDVector.elementAt(i);
        }
        catch (Exception e) {
            Log.out.println("Applications: err "+e,2);
            e.printStackTrace(Log.err);
            ttint = new Integer(0);
        }
        return(ttint);
    }

    /**
     * Returns user ID at a specific element of UIDVector specified by i.
     * @param i
     * @return user ID at element i
     */
    public int getUID(int i) {

        Integer ttint;

        try {
            ttint = (Integer) UIDVector.elementAt(i);
        }
        catch (Exception e) {
            Log.out.println("Applications: err "+e,2);
            e.printStackTrace(Log.err);
            ttint = new Integer(0);
        }
        return(ttint);
    }

    /**
     * Returns user that runs the application specified by AID.
     * @param AID application ID
     * @return UID at position of AIDVector
     */
    public int getUser(int AID) {

        Integer taid = new Integer(AID);
        int i = AIDVector.indexOf(taid);
        Integer tint;

        if (i != -1) {
            tint = (Integer) UIDVector.elementAt(i);
        }
        else {
            Log.out.println("Applications: application " + AID + " does not exist",2);
            // -1 marks an unknown AID.
            tint = new Integer(-1);
        }
        return(tint);
    }

    /**
     * Sets a application at a specific point enabled.
     * @param AID Application ID of this application.
     */
    public void enableApp(int AID) {

        Integer taid = new Integer(AID);
        int i = AIDVector.indexOf(taid);

        if (i != -1) {
            Enabled.setElementAt(Boolean.TRUE,i);
        }
        else {
            Log.out.println("Applications: application " + AID + " does not exist",2);
        }
    }

    /**
     * Checks if application at the specific position (index) is enabled.
     * @param i index to check
     * @return true, if application at index i is enabled else false
     */
    public boolean isEnabledIndex(int i) {
       Boolean tbool;

        // An index out of range counts as not enabled.
        try {
        tbool = (Boolean) Enabled.elementAt(i);
        }
        catch (Exception e) {
            Log.out.println("Applications: err "+e,2);
            e.printStackTrace(Log.err);
            tbool = Boolean.FALSE;
        }
        return(tbool.booleanValue());
    }

    /**
     * Prints for all applications the entries for AID, SID, UID and
     * enabled.
     */
    public void list() {

        Integer taid;
        Integer tuid;
        Integer tsid;
        Boolean ten;

        Log.out.println("***************************",2);
        Log.out.println("List of applications \n",2);
        // Assumes all four vectors have the same length.
        for (int m = 0; m < AIDVector.size(); m++) {
            taid = (Integer) AIDVector.elementAt(m);
            tuid = (Integer) UIDVector.elementAt(m);
            tsid = (Integer) SIDVector.elementAt(m);
            ten = (Boolean) Enabled.elementAt(m);
            Log.out.println("AID " + taid.intValue() + " SID " + tsid.intValue() +
                              " UID " + tuid.intValue() + " enabled " + ten,2);
        }
    }
}
