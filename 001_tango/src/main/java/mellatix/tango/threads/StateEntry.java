package mellatix.tango.threads;

import mellatix.tango.protocols.ServerProtocol;

class StateEntry {

    private static final String CL = "StateEntry"; // Name of this class
    private ServerProtocol _in; // ServerProtocol of the user to be logged out
    /**
     * Starts at 52, so a new user is pinged on the first Timeout round instead of being removed.
     */
    private byte _state = 52; // 52 = answered, 49 = ping sent, no answer yet
    

    public StateEntry(ServerProtocol in) {
	_in = in;
    }

    public int getState() {
	return _state;
    }    

    public void setState(byte state) {
	_state = state;
    }
    
    public void deleteUser() {
	// Logs the user out with code 53 before stopping its protocol.
	_in.logout(53);
	_in.stop();
    }

}
