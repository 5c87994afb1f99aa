package mellatix.tango.threads;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import netscape.security.PrivilegeManager;

import mellatix.tango.structures.Registrar;
import mellatix.tango.test.Log;

/**
 * Accepts connections on the server socket and hands each one to the Registrar until stop() is
 * called or an accept fails.
 */
public class AcceptThread implements Runnable {
    private static final String CL = "AcceptThread";
    private ServerSocket serverSocket;
    private Thread thread;
    private Registrar reg;
    private volatile boolean noexit; // false once the thread should terminate
 
    public AcceptThread(ServerSocket serverSocket, Registrar reg) {
        this.serverSocket = serverSocket;
        this.reg = reg;
        noexit = true;
        thread = new Thread(this);
        // Daemon thread, so it does not keep the JVM running by itself.
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        PrivilegeManager.enablePrivilege("30Capabilities");

        do {
            Socket socket = null;

            try {
                socket = serverSocket.accept();
            } catch (InterruptedIOException iioe) {
                // In a do-while, continue evaluates the loop condition, so an accept that times
                // out still notices stop().
                continue;
            } catch (IOException e) {
                Log.err.println(CL + ": accepting connection failed: " + e,2);
                e.printStackTrace(Log.err);
                reg.errorAcc();
                noexit = false; // a failed accept ends the loop
            }

            // stop() takes effect only after the next accept returns; that connection is closed,
            // not handed on, and the server socket is closed too.
            if (noexit) { // create a new connection
                reg.handleConnection(socket);
            } else { // terminate server
                try {
                    if (socket != null)
                        socket.close();
                    serverSocket.close();
                } catch (IOException e) {
                    Log.out.println(CL + ": " + e,1);
                    e.printStackTrace(Log.err);
                }
            }
        } while (noexit);

        Log.out.println(CL + ": exiting",2);
    }

    public void stop() {
        // ask the accept loop to terminate
        Log.out.println(CL + ".stop()",2);
        // Only a flag: the thread stays in accept until a connection arrives or the accept times
        // out.
        noexit = false;
    }
}
