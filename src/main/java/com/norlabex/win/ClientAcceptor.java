/*
 * Runs the Windows client listener: main parses the acceptor arguments into the static CA_*
 * fields, builds the single ClientAcceptor, whose constructor binds the first free port from
 * CA_PORTS, and starts it on its own thread, plus a SecureClientAcceptor thread when SSL ports
 * were parsed. run hands each accepted socket to a new ClientStarter thread with the shared
 * handler. When accepting stops without a shutdown, it waits five seconds and binds again.
 * deactivate sets the flags and closes the socket, which unblocks accept and ends run.
 */
package com.norlabex.win;

import com.norlabex.common.channel.platform.WinAgent;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.sslServerSocket.ISSLServerSocket;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.j2ee.comms.V7Handler;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.AsynchronousCloseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The job of this class is simply to stay alive in the server and accept Windows Client connections.
 */
public class ClientAcceptor implements Runnable
{
    /**
     * Marks CA_SSL_PORT and Arguments.securePort as having no secure listener; main replaces
     * CA_SSL_PORT once a SecureClientAcceptor is created.
     */
    private static final int SECURE_PORT_NOT_SET = -1;

    private ServerSocket serverSocket;

    /**
     * Starts as the Arguments default, but createSockets overwrites it with the bound local port,
     * or -1 when no port could be bound; the servlet side reads it to build the Kernel URL.
     */
    public static int CA_PORT = 40000;
    /**
     * Candidate ports, tried in ascending order by createSockets; in direct-SSL mode they are
     * replaced by the SSL port list.
     */
    public static int[] CA_PORTS = new int[0];
    public static int CA_SSL_PORT = SECURE_PORT_NOT_SET;
    /**
     * Null when no valid -secureAcceptorPort value was parsed, in which case main starts no secure
     * acceptor.
     */
    public static int[] CA_SSL_PORTS = new int[0];
    public static String CA_ADDRESS = null;

    private static int backlog = 10;
    /**
     * Starts at -1 so the first ClientStarter thread is numbered 0; only the accept loop
     * increments it.
     */
    private static long counter = -1;
    /**
     * Set by main; the servlet's destroy deactivates it.
     */
    public static ClientAcceptor acceptor;
    private static SecureClientAcceptor acceptorSSL;
    /**
     * While true, acceptConnections keeps accepting; run sets it back to true before each rebind.
     */
    public boolean active = true;
    /**
     * Once true, run stops looping and binds no new socket; the constructor also sets it when the
     * first bind fails.
     */
    private boolean shuttingDown = false;
    /**
     * Set in initialise before any connection is accepted, then shared by every ClientStarter.
     */
    private static Handler handler;
    private static boolean DIRECT_SSL_ONLY = false;
    /**
     * Only set in direct-SSL mode, where it creates the listening socket in place of a plain
     * ServerSocket.
     */
    private ISSLServerSocket serverSocketSSLInterface = null;

    /**
     * Synchronized on this, like the rebind block in run, so a shutdown cannot interleave with a
     * socket being recreated. Closing the socket makes a blocked accept throw, and with active
     * false acceptConnections returns and run exits.
     */
    public synchronized void deactivate()
    {
        this.active = false;
        // This is so that when we receive the request from the 
        // server to shutdown that we ensure that we don't re-initialise
        // this ClientAcceptor.
        shuttingDown = true;

        closeSocket();
    }

    private void closeSocket()
    {
        if (serverSocket != null)
        {
            try
            {
                serverSocket.close();
            }
            catch (IOException e)
            {
                ShipsLog.out.asError(e);
            }
            // Nulling the field lets acceptConnections and toString see that no listener is open.
            serverSocket = null;
        }
    }

    /**
     * Values for the optional bootstrap session: a BootstrapClient user with a WinAgent.
     */
    private ProcEngEJBInitVals buildInitialisationValues()
    {
        final ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();
        final ProcEngEJBInitVals.KernelSessInitVals kernelVals = initVals.getKernelSessVals();
        kernelVals.username = "BootstrapClient";
        
        final ProcEngEJBInitVals.EJBInitVals ejbVals = initVals.getEjbInitVals();
        ejbVals.agent = new WinAgent();

        return initVals;
    }

    public void run()
    {
        // If the handler cannot be set up, no connection is accepted; the socket bound by the
        // constructor is released and the thread ends.
        if (!initialise())
        {
            closeSocket();
            return;
        }

        // Example: an AsynchronousCloseException from accept ends acceptConnections while
        // shuttingDown is false, so after a five-second wait a new socket is bound and accepting
        // resumes. If the constructor's bind failed, shuttingDown is already true and this loop
        // never runs.
        while (!shuttingDown)
        {
            acceptConnections();

            // Keep re-initialising until we're told that we're shutting down,
            // then break out of this and terminate
            if (!shuttingDown)
            {
                ShipsLog.out.asInfo("Waiting before re-initialising ClientAcceptor...");
                // Waiting on this releases the lock, so deactivate can run during the pause; the
                // wait ends after five seconds or on interrupt.
                synchronized (this)
                {
                    try
                    {
                        // sleep for five seconds
                        this.wait(5000);
                    }
                    catch (InterruptedException e)
                    {
                        // don't mind if we've been interrupted - we'll shortly
                        // be disposing of this socket.
                    }
                }
                ShipsLog.out.asInfo("Re-initialising ClientAcceptor");
                active = true;
                // shuttingDown is rechecked under the lock so a deactivate that landed during the
                // wait does not get a fresh socket bound. If rebinding fails, serverSocket stays
                // null and the next acceptConnections call logs CA100 and returns, giving another
                // five-second retry.
                synchronized (this)
                {
                    if (!shuttingDown)
                        createSockets();
                }
            }
        }
    }

    private void acceptConnections()
    {
        try
        {
            while (active)
            {
                // Reached after a failed rebind; clearing active ends this loop so run can retry.
                if (serverSocket == null)
                {
                    ShipsLog.out.asError("CA100", "Kernel not accepting clients at present...");
                    active = false;
                    continue;
                }

                ShipsLog.out.asDebug("CA102", Integer.valueOf(CA_PORT), "Awaiting a client request to ConnectionAcceptor on KernelPort: {0}");
                Socket clientSocket = null;

                try
                {
                    clientSocket = serverSocket.accept();
                }
                catch (AsynchronousCloseException se)
                {
                    // AsynchronousCloseException is not a SocketException; it is logged and, with
                    // clientSocket still null, ends the loop below.
                    ShipsLog.out.asError(se);
                }
                catch (SocketException se)
                {

                    // While still active a SocketException counts as transient and accept is
                    // retried; after deactivate it falls through with a null socket and the method
                    // returns.
                    if (active)
                    {
                        ShipsLog.out.asError("CA000", "Exception during socket accept.");
                        ShipsLog.out.asError(se);
                        continue;
                    }
                }

                // A null socket here means the listener was closed, so accepting stops.
                if (clientSocket == null)
                {
                    this.active = false;
                    return;
                }

                counter++;

                // Each client runs on its own thread, so this loop goes straight back to accept.
                final ClientStarter starter = new ClientStarter(clientSocket, handler);

                new Thread(starter, "GT-X_ClientStarter_" + counter).start();
            }
        }
        catch (Exception e)
        {
            // Any other failure, such as an IOException from accept that is not a SocketException,
            // lands here and returns with active still true; run then waits and rebinds.
            ShipsLog.out.asError("[Log]Error in ClientAcceptor.acceptConnections: " + e.toString());
        }
    }

    private boolean initialise()
    {
        try
        {
            handler = V7Handler.getFromSystemProperties("WinProcessKernel");
            // Only with -bootstrap: a local session is opened with the BootstrapClient values and
            // cleaned up once, before any client is accepted.
            if (parsedArguments.startClient)
            {
                //start a local session
                final IUniversalController universalController = UniversalControllerFactory.createController("BootstrapSession",
                        handler);
                universalController.initialise(buildInitialisationValues());
                universalController.cleanUp();
            }
            return true;
        }
        catch (Exception e)
        {
            ShipsLog.out.asError("[Log]Error in ClientAcceptor.run: Failed to initialise: " + e.toString());
            return false;
        }
    }

    /**
     * Parses the -key:value arguments; unknown arguments are ignored and a later duplicate
     * overrides an earlier one.
     */
    public static final class Arguments
    {

        public String address = null;
        /**
         * port is never changed by parsing, so main always sets CA_PORT to 40000 before the
         * constructor replaces it with the bound port.
         */
        public int port = 40000;
        public int[] ports = new int[] { port };
        /**
         * securePort is never changed by parsing either; only securePorts carries parsed SSL
         * ports.
         */
        public int securePort = SECURE_PORT_NOT_SET;
        public int[] securePorts = null;
        public boolean startClient = false;
        public boolean directSSLOnly = false;

        Arguments(String[] args)
        {
            for (int i = 0; i < args.length; i++)
            {
                if (args[i].startsWith("-acceptorPort:"))
                {
                    try
                    {
                        this.ports = parsePortRange(args[i].substring("-acceptorPort:".length()));
                    }
                    catch (Throwable t)
                    {
                        // A bad value keeps ports as {40000}, and the message reports that
                        // default.
                        System.err.println("acceptorPort is invalid: " + t.getMessage());
                        System.err.println("Acceptor is listening on port " + port);
                    }
                }
                else if (args[i].startsWith("-secureAcceptorPort:"))
                {
                    try
                    {
                        this.securePorts = parsePortRange(args[i].substring("-secureAcceptorPort:".length()));
                    }
                    catch (Throwable t)
                    {
                        // A bad value leaves securePorts null, so no SecureClientAcceptor is
                        // started.
                        System.err.println("secureAcceptorPort is invalid");
                        System.err.println("Acceptor is listening on SSL port " + securePort);
                    }
                }
                else if (args[i].startsWith("-acceptorAddress:"))
                {
                    address = args[i].substring(("-acceptorAddress:").length());
                }
                else if (args[i].startsWith("-bootstrap"))
                {
                    startClient = true;
                }
                else if (args[i].startsWith("-directSSLOnly:true"))
                {
                    // Only the exact prefix -directSSLOnly:true enables it; -directSSLOnly:false
                    // leaves the default.
                    directSSLOnly = true;
                }
            }
        }

        /**
         * Parse a port range of the form "port", "port-port", "port-port,port", etc.
         * @param portRange The port range, i.e. a comma-separated list of ports or ranges of ports.
         * @return The resulting array of ports, parsed from low to high with duplicates removed.
         */
        public int[] parsePortRange(final String portRange)
        {
            // A TreeSet sorts and removes duplicates, e.g. "40002,40000-40002" gives [40000,
            // 40001, 40002]. An empty string yields an empty array, leaving createSockets nothing
            // to bind.
            final Set ports = new TreeSet();
            final StringTokenizer st = new StringTokenizer(portRange, ",");
            while (st.hasMoreTokens())
            {
                final String token = st.nextToken();

                // A token containing '-' is a range; any parse error propagates as
                // IllegalArgumentException to the constructor's catch.
                if (token.indexOf('-') == -1)
                {
                    ports.add(parsePort(token));
                }
                else
                {
                    ports.addAll(parseRange(token));
                }
            }
            final int[] portArray = new int[ports.size()];
            Iterator iter = ports.iterator();
            for (int i = 0; iter.hasNext(); i++)
                portArray[i] = ((Integer) iter.next()).intValue();
            return portArray;
        }

        /**
         * Parse a single port range x-y returning a list of integers.
         * We do extensive error checking here because it will be valuable
         * to check the port range as early as possible.
         * @param range The port range string.
         * @return A list of ports.
         */
        private List parseRange(final String range)
        {
            // Splits at the first '-', so "5-" or "-5" fail in parsePort on the empty side, and
            // "1-2-3" fails on "2-3".
            final int low = parsePort(range.substring(0, range.indexOf('-')));
            final int high = parsePort(range.substring(range.indexOf('-') + 1));
            // Reversed ranges such as 40010-40000 are rejected rather than swapped.
            if (low > high)
            {
                throw new IllegalArgumentException("Port range is invalid: " + range);
            }
            final List ports = new ArrayList();
            for (int i = low; i <= high; i++)
                ports.add(Integer.valueOf(i));
            return ports;
        }

        /**
         * Parse a port number and return a nicely checked integer.
         * @param port The port string.
         * @return The port number.
         */
        private int parsePort(final String port)
        {
            int value = -1;
            try
            {
                value = Integer.parseInt(port);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Port number is invalid: " + port);
            }
            // Accepts 0 to 65535 inclusive; for 0, new ServerSocket binds a free ephemeral port,
            // which CA_PORT then reports.
            if (value < 0 || value > 65535)
            {
                throw new IllegalArgumentException("Port number is invalid: " + port);
            }
            return value;
        }
    }

    private static Arguments parsedArguments = null;

    public static void main(String[] args)
    {
        Thread t;

        // Parsing comes first because the constructor's createSockets reads DIRECT_SSL_ONLY,
        // CA_PORTS and CA_SSL_PORTS.
        parsedArguments = new Arguments(args);

        CA_PORT = parsedArguments.port;
        CA_PORTS = parsedArguments.ports;
        CA_SSL_PORT = parsedArguments.securePort;
        CA_SSL_PORTS = parsedArguments.securePorts;
        CA_ADDRESS = parsedArguments.address;
        DIRECT_SSL_ONLY = parsedArguments.directSSLOnly;

        // The constructor binds the socket on this thread, so CA_PORT holds the bound port or -1
        // before main returns; initialising and accepting happen on the new thread.
        acceptor = new ClientAcceptor();
        t = new Thread(acceptor, "GT-X_ClientAcceptor");
        t.start();
        if (CA_SSL_PORTS != null)
        {
            acceptorSSL = new SecureClientAcceptor(CA_SSL_PORTS);
            // The secure acceptor publishes its chosen port through its own static CA_SSL_PORT,
            // copied here so the servlet can advertise it.
            CA_SSL_PORT = SecureClientAcceptor.CA_SSL_PORT;
            t = new Thread(acceptorSSL, "GT-X_SecureClientAcceptor");
            t.start();
        }
    }

    public ClientAcceptor()
    {
        // A failed first bind sets both flags, so run only calls initialise and then ends without
        // accepting or retrying.
        if (!createSockets())
        {
            this.active = false;
            shuttingDown = true;
        }

    }

    /**
     * Ports are tried in ascending order and a BindException moves on to the next, so with ports
     * [40000, 40001] and 40000 in use the listener ends up on 40001. Any other IOException leaves
     * the loop through the outer catch without trying further ports.
     */
    private boolean createSockets()
    {
        // If we've previously established a serverSocket then close it and start again
        closeSocket();
        try
        {
            // CA_PORTS is overwritten for good here, so later rebinds also use the SSL list.
            if (DIRECT_SSL_ONLY)
            {
                // In direct-SSL mode the plain listener is bound on the SSL port list instead, and
                // on no port when no SSL port list was given.
                CA_PORTS = CA_SSL_PORTS != null ? CA_SSL_PORTS : new int[0];
                serverSocketSSLInterface = SecureClientAcceptor.getSSLImplementation();
            }
            // Try each of the given ports in turn until one can be bound
            for (int i = 0; i < CA_PORTS.length; i++)
                try
                {
                    if (DIRECT_SSL_ONLY)
                        serverSocket = serverSocketSSLInterface.createSSLServerSocket(CA_PORTS[i], backlog);
                    else
                        serverSocket = new ServerSocket(CA_PORTS[i], backlog);
                    ShipsLog.out.asDebug("CA110", Integer.valueOf(serverSocket.getLocalPort()), "ClientAcceptor bound to port {0}.");
                    break;
                }
                catch (BindException e)
                {
                    ShipsLog.out.asDebug("CA111", Integer.valueOf(CA_PORTS[i]), "Failed to bind to port {0}, port already in use.");
                }
        }
        catch (IOException e)
        {
            ShipsLog.out.asError(e);
        }
        // CA_PORT is the single result other code reads: -1 for failure, otherwise the port
        // actually bound.
        if (serverSocket == null)
        {
            ShipsLog.out.asError("CA006", "Failed to find an available port.");
            CA_PORT = -1;
        }
        else
            CA_PORT = serverSocket.getLocalPort();
        return CA_PORT != -1;
    }

    /**
     * Shown on the servlet's status page to report which socket is taking connections.
     */
    public String toString()
    {
        String address = "ClientAcceptor: ";
        if (serverSocket != null)
            address += serverSocket.toString();
        else
            address += "Not accepting connections.";

        return address;
    }
}
