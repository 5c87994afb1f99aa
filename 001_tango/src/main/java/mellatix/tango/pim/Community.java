package mellatix.tango.pim;

import java.io.Serializable;

/**
 * a community of users, as the PIM hands it out
 */
public class Community implements Serializable {
}
