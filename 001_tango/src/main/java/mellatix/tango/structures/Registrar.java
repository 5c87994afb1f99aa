package mellatix.tango.structures;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import netscape.javascript.JSObject;

import mellatix.tango.interfaces.AppletBaseInterf;
import mellatix.tango.interfaces.ControlAppletBaseInterf;
import mellatix.tango.test.Log;
import mellatix.tango.threads.AcceptThread;
import mellatix.tango.threads.AppThreadIn;
import mellatix.tango.threads.AppThreadOut;

/**
 * Class Registrar
 * <p>Registers local applications with the plug-in: applications connecting
 * to the local port, applets, applets in frames and page scripts; and hands
 * the page's control applet to the ControlApplication.
 */
public class Registrar {
    static final private String CL = "Registrar";

    private ControlApplication ca;
    private LocalApplications lapps;
    private ServerSocket serverSocket;
    private AcceptThread accept;

    /**
     * Opens the local port (0 lets the system choose one) and starts
     * accepting applications on it.
     */
    public Registrar(int localPort, LocalBase lb, ControlApplication ca) {
        this.ca = ca;
        try {
            // applications connect to the local host
            serverSocket = new ServerSocket(localPort, 50, InetAddress.getLocalHost());
            // lets the AcceptThread notice stop() within a second
            serverSocket.setSoTimeout(1000);
            accept = new AcceptThread(serverSocket, this);
            Log.out.println(CL + ": local port " + getLocalPort(), 2);
        } catch (IOException e) {
            Log.err.println(CL + ": cannot open local port " + localPort + ": " + e, 1);
        }
    }

    public void initAssociations(LocalApplications lapps) {
        this.lapps = lapps;
    }

    /**
     * Hands the page's control applet to the ControlApplication.
     */
    public ControlApplication registerControlApplet(ControlAppletBaseInterf cab) {
        ca.init(cab);
        return ca;
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * An application connected to the local port.
     */
    public void handleConnection(Socket s) {
        Log.out.println(CL + ".handleConnection(" + s + ")", 2);
        AppThreadOut out = new AppThreadOut(s);
        new AppThreadIn(s, out, lapps, this);
    }

    /**
     * The application on the local port told its aid, sid and type.
     */
    public void registerApplication(AppThreadIn in, AppThreadOut out, int aid, int sid, int at) {
        Log.out.println(CL + ".registerApplication(" + aid + "," + sid + "," + at + ")", 2);
        lapps.addApplication(new ApplicationHandle(in, out), aid, sid);
        ca.addApplication(aid, sid, at);
    }

    public AppletHandle registerApplet(AppletBaseInterf ap, int aid, int sid, int at) {
        Log.out.println(CL + ".registerApplet(" + aid + "," + sid + "," + at + ")", 2);
        return register(new WindowAppletHandle(ap, aid, lapps), aid, sid, at);
    }

    public AppletHandle registerFrameApplet(AppletBaseInterf ap, int aid, int sid, int at,
            String frameName) {
        Log.out.println(CL + ".registerFrameApplet(" + aid + "," + sid + "," + at + ","
                + frameName + ")", 2);
        return register(new FrameAppletHandle(ap, aid, lapps, ca, frameName), aid, sid, at);
    }

    private AppletHandle register(AppletHandle h, int aid, int sid, int at) {
        lapps.addApplication(h, aid, sid);
        ca.addApplication(aid, sid, at);
        return h;
    }

    public ScriptHandle registerScript(JSObject docobj, String name, String height,
            String width) {
        Log.out.println(CL + ".registerScript(" + name + ")", 2);
        return new ScriptHandle(docobj, name, height, width);
    }

    /**
     * Accepting on the local port failed.
     */
    public void errorAcc() {
        Log.err.println(CL + ".errorAcc(): accepting an application failed", 2);
    }

    /**
     * Stops accepting applications.
     */
    public void end() {
        if (accept != null)
            accept.stop();
    }
}
