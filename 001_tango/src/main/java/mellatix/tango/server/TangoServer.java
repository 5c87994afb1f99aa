/*
 * Runs a socket server. main checks the license, parses the port, log file and optional password
 * file arguments, then starts the server thread, whose run loop accepts connections. Each
 * connection gets a ThreadOut and a ThreadIn that share one ComThread, DbThread, Timeout and
 * UserRegistry created when run begins. The static passwordMode flag links the two phases: main
 * must set it before start, because run reads it once to build the DbThread.
 */
package mellatix.tango.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import mellatix.tango.structures.UserRegistry;
import mellatix.tango.structures.Users;
import mellatix.tango.test.Log;
import mellatix.tango.threads.ComThread;
import mellatix.tango.threads.DbThread;
import mellatix.tango.threads.ThreadIn;
import mellatix.tango.threads.ThreadOut;
import mellatix.tango.threads.Timeout;

public final class TangoServer extends Thread
{

    /* ..................................................................... */

    private final static String CL = "TangoServer";
    private int port;
    private ServerSocket socket;
    /**
     * Static and written only by main; it stays false unless an existing password file is given.
     */
    private static boolean passwordMode;

    /* ..................................................................... */
    /* Constructor(s) */

    public TangoServer(int portNo)
        throws IOException
    {
        this.socket = new ServerSocket(portNo);
        // Reads back the bound port, so a port of 0, which lets the system choose, still shows the
        // real number in toString.
        this.port = this.socket.getLocalPort();
    }

    /* ..................................................................... */
    /*  Thread */

    public void run()
    {
        try
        {
            /* initialize core components */
            ComThread comThread = new ComThread();
            DbThread dbThread = new DbThread(passwordMode);
            /* create general timeout manager */
            Timeout timeout = new Timeout(5 * 60000, comThread);
	    /* initialize registry */
	    UserRegistry registry = new UserRegistry();

            comThread.start();
            dbThread.start();

            // Loops until accept throws; the exception is logged and ends run, and with it the
            // accept loop.
            while (true)
            {
                Socket clientSocket = this.socket.accept();
		Log.out.println("accepted connection from: "+socketToString(clientSocket),2);
                // The output side is built first because the input side is handed it.
                ThreadOut out = new ThreadOut(clientSocket);
                ThreadIn in = new ThreadIn(comThread, dbThread, out, clientSocket,
	 			           timeout, registry);
            }

        }
        catch (Exception e)
        {
            Log.err.println("server error: " + e, 1);
	    e.printStackTrace(Log.err);
        }
    }

    /* ..................................................................... */

    static String socketToString(Socket s) {
	// Produces text such as "[hostname:5123]"; getHostName may perform a reverse DNS lookup for
	// each logged connection.
	return("["+s.getInetAddress().getHostName()+":"+s.getPort()+"]");
    }

    /* ..................................................................... */
    /* Overriden methods */

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(CL);
        sb.append("[" + this.port + "]");
        return sb.toString();
    }

    /* ..................................................................... */

    public static void main(String args[])
    {
	try {
            Log.init(0); // License logs through Log.out, null until Log is initialised
            // Any failure to load the license ends the process with status 3, the same code used
            // for an invalid license below.
            LicenseManager.init();
        } catch (Exception e) {
            System.err.println("TangoServer: license file not present!: terminating");
            System.err.println("TangoServer: (to obtain the license contact licensing@vendor.example)");
            System.exit(3);
        }
	if (!LicenseManager.getInstance().isValid()) {
            System.err.println("TangoServer: license is invalid or evaluation period expired: terminating");
            System.err.println("TangoServer: (to obtain valid license contact licensing@vendor.example)");
            System.exit(3);
	}

	// The port and log file are required; a third argument names the password file.
	if (args.length<2) {
	    System.err.println("TangoServer: incorrect number of parameters!");
	    System.err.println("TangoServer: Usage: main(<port#>,<logFile>,[passwordFile])");
	    System.exit(2);
	}

	int port = -1;
	try {
	    port = Integer.parseInt(args[0]);
	} catch (NumberFormatException e) {
            System.err.println("TangoServer: malformed <port#>!");
            System.err.println("TangoServer: Usage: main(<port#>,<logFile>,[passwordFile])");
            System.exit(2);
	}
	try {
	    // Reopens logging on the given file, replacing the initial setup used for the license
	    // check.
	    Log.init(args[1],0);
	} catch (IOException e) {
            System.err.println("TangoServer: file \""+args[1]+"\" cannot be open!");
            System.err.println("TangoServer: Usage: main(<port#>,<logFile>,[passwordFile])");
            System.exit(2);
	}
	Thread server = null;
	String host = null;
	String ip = null;
	try {
	     // The host name and address are used only in the startup record; a failed lookup leaves
	     // both null.
	     host = InetAddress.getLocalHost().getHostName();
	     ip = InetAddress.getLocalHost().getHostAddress();
	} catch (Exception e) {
	     host = null;
	     ip = null;
	}
	try {
	     // The port is bound here, before the password check, so a busy port exits early with
	     // status 1.
	     server = new TangoServer(port);
	} catch (IOException e) {
             System.err.println("TangoServer: cannot start server on port "+port+"!");
             System.exit(1);
	}
	String X = "UNLIMITED";
	String Y = "UNLIMITED";
        // License type 2 reports its expiry date and type 3 its allowed user count; any other type
        // leaves both as UNLIMITED.
        if (LicenseManager.getInstance().getLicenseType()==2) {
            X = LicenseManager.getInstance().getExpirationDate().getTime().toString();
        } else if (LicenseManager.getInstance().getLicenseType()==3) {
            Y = LicenseManager.getInstance().getAllowedUsers()+"";
        }
	if (args.length<3) {
	    Log.out.println("TangoServer: no password file specified, switching to 'no passwords' mode",2);
	    Log.out.printSERVER_INIT("1.1",host,ip,port,"NONE",
	    	"vendor.example","contact@vendor.example",X,Y,"OK",new Date());
	} else if (new File(args[2]).exists()) {
	    Log.out.println("TangoServer: passwords from "+args[2]+" file used",2);
	    passwordMode = true;
	    Users.passwordFile = args[2];
	    Log.out.printSERVER_INIT("1.1",host,ip,port,args[2],
	    	"vendor.example","contact@vendor.example",X,Y,"OK",new Date());
	} else {
	    Log.err.println("TangoServer: password file "+args[2]+
	    	" does not exist, cannot proceed");
	    Log.err.printSERVER_INIT("1.1",host,ip,port,args[2],
	    	"vendor.example","contact@vendor.example",X,Y,"FAILED",new Date());
	    System.exit(1);
	}
        // Started last so passwordMode and Users.passwordFile are already set when run builds its
        // threads.
        server.start();
    }

    /* ..................................................................... */

}

/* ..................................................................... */

/* End of TangoServer.java */
