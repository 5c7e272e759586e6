package com.norlabex.win;

import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.RuntimeUser;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts the client acceptor when the servlet starts and answers Windows client logins with the
 * address and ports the client should connect to next.
 */
public class AcceptorImplementation
{
    private final ISimpleLog m_logger;
    private ISecurityStore securityStore;

    private static final String WINDOWS_AGENT = "GT_WINDOWS";
    public static final String WIN_CONNECT_PORT = "win.connect.port";
    public static final String WIN_IP_ADDRESS = "win.connect.ip.address";
    private final Random randomGenerator = new SecureRandom();

    public AcceptorImplementation(ISimpleLog logger)
    {
        m_logger = logger;
    }

    public void log(String message)
    {
        m_logger.log(message);
    }

    /**
     * Initialise the servlet
     */
    void init()
    {
        log("Starting cRE [build number: " + SystemProperties.getInstance().getDefaultValue("build.number") + "]");
        log("Looking up WinConnectPort");
        String port = SystemProperties.getInstance().getValue(WIN_CONNECT_PORT);
        log("Looking up SSL WinConnectPort");
        String securePort = SystemProperties.getInstance().getValue("win.connect.sslport");
        log("Looking up WinIPAddress");
        String win_ip_address = SystemProperties.getInstance().getValue(WIN_IP_ADDRESS);
        win_ip_address = chooseWinIPAddress(win_ip_address);
        boolean directSSLOnly = SystemProperties.getInstance().getValueAsBoolean("win.connect.direct.ssl");

        // These prefixes must match the ones ClientAcceptor.Arguments looks for. A property that
        // is missing or not a valid port list is rejected there, and the default is kept. Only the
        // exact text "true" turns on direct SSL.
        String[] mArgs = new String[] {
                "-acceptorPort:" + port,
                "-acceptorAddress:" + win_ip_address,
                "-secureAcceptorPort:" + securePort,
                "-directSSLOnly:" + (directSSLOnly ? "true" : "false")
        };
        // This binds the plain socket before it returns, so the ports logged below are the ones
        // actually in use.
        com.norlabex.win.ClientAcceptor.main(mArgs);
        log("WinConnector Servlet initialised");
        log(mArgs[1]);
        // Logs the bound port, not the configured value in mArgs[0], because the configured value
        // may be a range or list.
        log("-acceptorPort:" + com.norlabex.win.ClientAcceptor.CA_PORT);
        log(mArgs[2]);
        // After main returns, this holds the SSL port taken from the secure acceptor. It keeps the
        // default -1 when no valid SSL port list was given.
        log("-secureAcceptorPort:" + com.norlabex.win.ClientAcceptor.CA_SSL_PORT);
        if (directSSLOnly)
            log("Only direct SSL connections will be accepted");

        //Create Secutity Store...
        securityStore = SecurityStoreFactory.createStore();

    }

    /**
     * Choose the ip address to advertise to the windows client from the given configured ip address and the ips actually bound to this server
     * @param win_ip_address
     *          The ip address that was configured (can include wildcards such as 10.1.1.*)
     * @return  The real ip address to use.
     */
    public String chooseWinIPAddress(String win_ip_address)
    {
        if (win_ip_address != null)
        {
            int starPos = win_ip_address.indexOf('*');
            if (starPos >= 0)
            {
                //OK so we match an ip address with a wildcard in it so go find out the addresses bound to this server and filter out 
                //those that match the filter we've been given.
                InetAddress[] allIPs = null;
                try
                {
                    allIPs = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
                }
                catch (UnknownHostException e)
                {
                    System.out.println("Unable to get IP addresses for local host!");
                }

                if (allIPs != null && allIPs.length > 0)
                {
                    for (int i = 0; i < allIPs.length; i++)
                    {
                        String hostAddress = allIPs[i].getHostAddress();
                        if (matches(win_ip_address, hostAddress))
                            return hostAddress;
                    }
                }
            }
        }
        return win_ip_address;
    }

    /**
     * Does the given candidate match the pattern i.e. is candidate a valid 
     * replacement for wildcarded host address <code>pattern</code>.
     * @param pattern
     *              The host address with wildcard characters (*) in it.
     * @param candidate
     *              The specific host address to consider.
     * @return 
     *              <code>true</code> if <code>candidate</code> matches
     *              <code>pattern</code>.
     */
    boolean matches(String pattern, String candidate)
    {
        // Both strings must be non-empty, because the first characters are read before any length
        // check.
        if (pattern == null || candidate == null)
            return false;

        int plen = pattern.length();
        int clen = candidate.length();

        int ppos = 0;
        int cpos = 0;

        int starpos = -1;
        int cstarpos = -1;

        char p;
        char c;
        p = '\0';

        // Single-star backtracking: starpos/cstarpos remember the last '*' and where the candidate
        // resumed. On a mismatch, matching restarts just after that star, one position further on
        // in the candidate. For example, "10.*.5" matches "10.20.5".
        do
        {
            p = pattern.charAt(ppos);
            c = candidate.charAt(cpos);
            if (p == c)
            {
                ++ppos;
                ++cpos;
                continue;
            }
            if (p == '*')
            {
                if (ppos == (plen - 1)) // last part of pattern is *
                    return true;

                //eat up any consecutive stars
                starpos = ppos;
                while (((ppos + 1) < plen) && (p == '*'))
                    p = pattern.charAt(++ppos);

                //advance in candidate until we find the first valid place for the next character in the pattern...
                while (((cpos + 1) < clen) && (c != p))
                    c = candidate.charAt(++cpos);
                cstarpos = cpos; //mark position in candidate of the next char matching the next pattern char
                continue;
            }
            else
            {
                if (starpos < 0)
                    return false;
                ppos = starpos + 1;
                p = pattern.charAt(ppos);
                cpos = cstarpos + 1;
                if (cpos >= clen)
                    return false;
                c = candidate.charAt(cpos);
                while (((cpos + 1) < clen) && (c != p))
                {
                    c = candidate.charAt(++cpos);
                }
                cstarpos = cpos;
                continue;
            }
        }
        while (ppos < plen && cpos < clen);
        // Success needs the whole pattern used up. The candidate must be used up too, unless the
        // last pattern character read was '*'.
        if (cpos != clen && p != '*')
            return false;
        if (ppos != plen)
            return false;

        return true;
    }

    /**
     * Handles a login request from the windows client, reading the credentials from the
     * InputStream available in an HTTPServletRequest.
     * @param request
     *            A <code>HTTPServletRequest</code> value
     * @param response
     *             A <code>HTTPServletResponse</code> value
     *
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String userAgent = request.getHeader("User-Agent");

            // Any client that does not send exactly this User-Agent gets the HTML status page
            // instead of a login response.
            if (userAgent == null || !userAgent.equals(WINDOWS_AGENT))
            {
                printInfo(response);
                return;
            }

            String body = extractContentsBody(request);
            String serverName = request.getServerName();

            String username = null;
            String password = null;
            String passwordCipher = "V6_COMPATIBLE";

            //Parse out the body looking for the username, password and password cipher
            StringTokenizer st = new StringTokenizer(body, "\r\n");
            if (st.hasMoreTokens())
            {
                username = st.nextToken();
                username = username.substring(username.indexOf("=") + 1);
            }
            if (st.hasMoreTokens())
            {
                password = st.nextToken();
                password = password.substring(password.indexOf("=") + 1);
                //it could be URL encoded so see if it contains a %
                if (password.indexOf("%") > -1)
                    password = URLDecoder.decode(password, "UTF-8");
            }
            if (st.hasMoreTokens())
            {
                passwordCipher = st.nextToken();
                passwordCipher = passwordCipher.substring(passwordCipher.indexOf("=") + 1);
            }

            //Decode password if necessary
            PasswordDecoderFactory factory = new PasswordDecoderFactory();
            IPasswordDecoder decoder = factory.getCipher(passwordCipher);

            // An unknown cipher gets a 401 with Result 0, before any login is tried.
            if (decoder == null)
            {
                ShipsLog.out.asError("Client attempted to connect with unknown password cipher: " + passwordCipher);
                respondWithUnauthorized(response);
                return;
            }
            String decodedPass = decoder.decodePassword(password);

            int loginResult = login(username, decodedPass);
            // These three results count as success. 17 and 16 also add a Supplemental header
            // below. Every other result, including -1 for missing credentials, gets a 401 carrying
            // that result.
            if (loginResult == 1 || loginResult == 17 || loginResult == 16)
            {
                String ipAddress = null;
                //use the provided address (if it is valid) or the provided server address
                if (com.norlabex.win.ClientAcceptor.CA_ADDRESS != null && !com.norlabex.win.ClientAcceptor.CA_ADDRESS.equals(""))
                {
                    try
                    {
                        InetAddress.getByName(com.norlabex.win.ClientAcceptor.CA_ADDRESS);
                        ipAddress = com.norlabex.win.ClientAcceptor.CA_ADDRESS;
                    }
                    catch (UnknownHostException e)
                    {
                        log("Provided IP Address for WinConnect appears to be invalid!");
                    }

                }
                if (ipAddress == null || ipAddress.equals(""))
                    ipAddress = resolveServerName(serverName);

                log("-acceptorAddress:" + ipAddress);

                response.setContentType("text/ascii");
                response.setStatus(200);
                response.setHeader("Token", "");
                // The client is sent to the plain port that is actually bound.
                response.setHeader("Kernel", "http://" + ipAddress + ":" + com.norlabex.win.ClientAcceptor.CA_PORT + "/");
                response.setHeader("StProc", "unspecified");
                response.setHeader("Result", loginResult + "");
                response.setHeader("Desc", "User authenticated");
                response.setHeader("DB", "unspecified");
                response.setHeader("SecurePort", "" + com.norlabex.win.ClientAcceptor.CA_SSL_PORT);
                // Secure login is offered only when an SSL port above zero was bound.
                response.setHeader("SecureLogin", com.norlabex.win.ClientAcceptor.CA_SSL_PORT > 0 ? "1" : "0");

                //SecureID is a random negative integer
                int secureID = -(int) (randomGenerator.nextLong() & 0x7FFFFFFF);
                response.setHeader("SecureID", "" + secureID);

                //Supplemental (if days remaining, or passwordgrace are supplied then include them...)
                if (loginResult == 17)
                    response.setHeader("Supplemental", securityStore.getGrace(username) + "");
                else if (loginResult == 16)
                {
                    // If the user or expiry date cannot be read, Supplemental is sent empty rather
                    // than failing the login.
                    String daysRemaining = "";
                    try
                    {
                        RuntimeUser runtimeUser = securityStore.getUser(username);
                        daysRemaining = daysRemaining(runtimeUser.expires) + "";
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    response.setHeader("Supplemental", daysRemaining);
                }

                PrintWriter out = response.getWriter();
                // The leading "1" in the body marks success. The 401 body starts with "0".
                out.println("1 User authenticated");
                out.flush();
                out.close();
            }
            else
            { // login was not successful.
                respondWithUnauthorized(response, loginResult);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            log(ioe.getMessage());
        }
    }

    /**
     * Helper method to obtain the number of complete days remaining to expiry date
     * @param expiryDate The expiry date to compare with current date
     * @return The number of complete days remaining to expiry date
     */
    protected int daysRemaining(Date expiryDate)
    {
        long differenceInMillis = expiryDate.getTime() - System.currentTimeMillis();
        // Integer division truncates toward zero, so only whole days count. 36 hours left gives 1,
        // 12 hours past expiry gives 0, and 36 hours past gives -1.
        long daysRemaining = differenceInMillis / (24l * 60 * 60 * 1000);
        return (int) daysRemaining;
    }

    /**
     * Resolve the serverName to IP only if it resolves to an IP address on this server otherwise
     * default to the first IP address of this server, or 127.0.0.1 if none can be found.
     * @param serverName The server name to resolve
     * @return The IP address to use along with the kernel port
     */
    protected String resolveServerName(String serverName)
    {
        log("Resolving server name [" + serverName + "] ...");
        String defaultIP = "127.0.0.1";
        try
        {
            InetAddress[] allByName = InetAddress.getAllByName(InetAddress.getLocalHost().getHostAddress());
            if (allByName != null && allByName.length > 0)
            {
                defaultIP = allByName[0].getHostAddress();
                String ipAddress = InetAddress.getByName(serverName).getHostAddress();
                if (ipAddress != null && ipAddress.length() > 0)
                    for (int i = 0; i < allByName.length; i++)
                    {
                        if (ipAddress.equals(allByName[i].getHostAddress()))
                        {
                            log("Server name [" + serverName + "] resolved to [" + ipAddress + "]");
                            return ipAddress;
                        }
                    }
            }
        }
        catch (UnknownHostException e)
        {
            log(e.toString());
            // keep the default IP
        }
        log("Server name [" + serverName + "] does not resolve to a known IP address on this server defaulting to [" + defaultIP + "]");
        return defaultIP;
    }

    /**
     * Lets the client know that the request failed due to invalid credentials.
     * Response is "0 Username and password could not be authenticated"
     */
    private void respondWithUnauthorized(HttpServletResponse response) throws IOException
    {
        respondWithUnauthorized(response, 0);
    }

    /**
     * Result carries the login code to the client, or 0 when no login was tried.
     */
    private void respondWithUnauthorized(HttpServletResponse response, int loginResult) throws IOException
    {
        response.setContentType("text/ascii");
        response.setStatus(401);
        response.setHeader("Result", loginResult + "");
        response.setHeader("Desc", "Username and password could not be authenticated");
        PrintWriter out = response.getWriter();
        out.println("0 Username and password could not be authenticated");
        try
        {
            out.flush();
            out.close();
        }
        catch (Exception e)
        {// failures while flushing or closing the writer are ignored
        }
    }

    /**
     * A report on the state of the windows client acceptor.
     **/
    private void printInfo(HttpServletResponse response) throws IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        String address = null;
        try
        {
            address = InetAddress.getLocalHost().toString();
        }
        catch (UnknownHostException e)
        {
            ShipsLog.out.asError(e);
        }

        out.println("<html>");
        out.println("    <head>");
        out.println("        <title>KE Windows Client Acceptor</title>");
        out.println("        <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
        out.println("    </head>");
        out.println("    <body>");
        out.println("        <h1> " + getServletInfo() + "</h1>");
        out.println("        The windows client acceptor is running. <br />");
        // Shows the plain socket in use, or that connections are not being accepted.
        out.println("        Connections being allocated from " + com.norlabex.win.ClientAcceptor.acceptor.toString() + "<br />");
        out.println("        Localhost details: " + address + "<br />");
        out.println("        <div id=\"copyright\">&copy; " + ProductInfo.getCompanyInfo() + " </div>");
        out.println("    </body>");
        out.println("</html>");

    }

    /**
     * Ask the security store whether the user can log in.
     * Returns 1 if security is disabled and -1 if the username or password is missing.
     */
    protected int login(String username, String password)
    {
        // Returns 1 when security is off, -1 when either credential is null, and 0 when the store
        // throws. Otherwise it returns the store's own code.
        int loginResult = 0;

        // to see if security is on or not.
        boolean securityOn = SystemProperties.getInstance().getValueAsBoolean("kernel.securityprovider.enabled");

        if (securityOn)
        {
            if (username != null && password != null)
                try
                {
                    loginResult = securityStore.login(username, password);
                }
                catch (Exception e)
                {
                    ShipsLog.out.asError(e);
                    loginResult = 0;
                }
            else
                loginResult = -1;
        }
        else
        {
            loginResult = 1;
        }
        return loginResult;
    }

    public String getServletInfo()
    {
        return "Windows Client Acceptor";
    }

    public static String extractContentsBody(HttpServletRequest request) throws IOException
    {
        int contentlength = request.getContentLength();
        // An unknown length (-1) or an empty body gives "", so nothing is read.
        if (contentlength <= 0)
            return "";

        StringBuilder sb = new StringBuilder("");

        ServletInputStream br = request.getInputStream();
        byte[] buf = new byte[4096];

        int count = 0;
        int total = 0;
        // Reads line by line, up to 4096 bytes at a time, until the declared length is reached. It
        // stops there so it does not wait for data that will never come. Bytes are turned into
        // text with the platform default charset.
        do
        {
            count = br.readLine(buf, 0, 4096);
            if (count < 0)
                break;
            total += count;
            sb.append(new String(buf, 0, count));
        }
        while (count > 0 && total < contentlength);

        return sb.toString();
    }
}
