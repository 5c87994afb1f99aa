package mellatix.tango.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import mellatix.tango.TAgent;
import mellatix.tango.TControlListener;
import mellatix.tango.TDataListener;
import mellatix.tango.TLAgentApplication;

/**
 * Example application of a session: the plug-in starts its command line with aid, sid, type and
 * the local port appended (args[1..4]; args[0] is a label). It prints its user name, the
 * participants, what arrives on its channel and what its control listener hears, sends each
 * line of its standard input, and exits at the end of input. Runs with 001's TAgent, or with
 * 003's first on the class path.
 */
public class ExampleApplication implements TDataListener, TControlListener {
    /** the channel the example sends and listens on */
    private static final int CHANNEL = 1;
    private String label;

    private ExampleApplication(String label) {
        this.label = label;
    }

    public static void main(String[] args) throws Exception {
        TAgent agent = new TAgent(new TLAgentApplication(args));
        ExampleApplication a = new ExampleApplication(args[0]);
        agent.addTDataListener(CHANNEL, a);
        agent.addTControlListener(a);
        a.print("user " + agent.getUserName());
        String[] p = agent.getParticipantNames();
        a.print("participants " + ((p == null) ? "null" : String.join(",", p)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
            agent.send(CHANNEL, line.getBytes());
        agent.exit();
    }

    private void print(String s) {
        System.out.println(label + ": " + s);
    }

    public void receive(byte[] data) {
        print("received " + new String(data));
    }

    public void masterChanged(boolean isMaster, String masterName) {
        print("master " + masterName + (isMaster ? " (me)" : ""));
    }

    public void participantJoined(String name) {
        print("joined " + name);
    }

    public void participantLeft(String name) {
        print("left " + name);
    }

    public void audioRequested(boolean off) {
        print("audio " + (off ? "off" : "on"));
    }
}
