package com.norlabex.j2ee.comms;

import com.norlabex.common.util.HostPort;
import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import cryptix.CryptixProperties;
import cryptix.provider.Cryptix;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

/**
 * V7Handler is the product-specific implementation of the license handler.
 * It runs the client side of the licensing system and communicates with the
 * license server to request and release sessions.
 */
public class V7Handler extends Handler implements Serializable {
    private static final long serialVersionUID = 501582488627160268L;

    /**
     * This is the default timeout (in milliseconds) to use for communicating
     * with the license server
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    
    /**
     * The time in milliseconds the client will wait between two attempts
     * to get a session.
     */
    public static final int RETRY_WAIT = 1000;

    /**
     * This is the default number of attempts to connect to the license server
     */
    public static final int DEFAULT_THRESHOLD = 2;
    
    private HostPort primaryServer = null;
    private HostPort secondaryServer = null;

    private int timeout;
    private int sessions = 0;

    private int retryThreshold;
    private boolean demo = false;
    
    private volatile boolean checkingLicense = false;
    
    private final String primaryURLText;
    private final String secondaryURLText;
    private boolean servletConnectAttempted = false;
    
    /**
     * This is just the socket used to communicate with the license server.
     */
    private transient Socket socket = null;
    
    /**
     * The socket inputstream.
     */
    private transient InputStream input;
        
    /**
     * The socket outputstream.
     */
    private transient OutputStream output;
    
    /**
     * The name declared when this product was created.
     */
    private String productName = null;
    
    /**
     * The default type of product. ie. {@value}
     */
    private static final String DEFAULT_PRODUCT_TYPE = "ProcessKernel";
    private final String productType;
    private String productVersion = null;    

    /**
     * A list of login details for obtained sessions.
     */
    private List<SharedLoginDetails> currentSharedLoginDetails;
    
    /**
     * Creates this object from the given licenseserver url, and the name that
     * has been assigned to this product.
     * This will create with a default type of process kernel and a default timeout.
     * 
     * @param primaryServerServletURL The url (as text) to the license servlet that will give the 
     * address of the current server (starting point).
     * @param secondaryServerServletURL The url (as text) to the backup license servlet that will give the 
     * address of the current server.
     * @param productName The product name
     */
    public V7Handler (final String primaryServerServletURL, 
    				final String secondaryServerServletURL, 
    				final String productName) {
        this (primaryServerServletURL, secondaryServerServletURL, productName, DEFAULT_TIMEOUT);
    }

    /**
     * This will create this handler with a default type of process kernel.
     */
    public V7Handler (final String primaryServerServletURL, 
                                    final String secondaryServerServletURL, 
                                    final String productName, 
                                    final int timeout) {
        this (primaryServerServletURL, secondaryServerServletURL, productName, 
                        timeout, DEFAULT_PRODUCT_TYPE);
    }

    /**
     * This will create this handler with a default timeout
     */
    public V7Handler (final String primaryServerServletURL, 
                    final String secondaryServerServletURL, final String productName,
                    final String productType) {
        this (primaryServerServletURL, secondaryServerServletURL, productName, 
                        DEFAULT_TIMEOUT, productType);
    }

    /**
     * This will create this handler with the default threshold
     */
    public V7Handler (final String primaryServerServletURL, 
            final String secondaryServerServletURL, 
            final String productName, 
            final int timeout, 
            final String productType) {
        this(primaryServerServletURL, secondaryServerServletURL, productName, 
                timeout, productType, DEFAULT_THRESHOLD);
    }
    
    /**
     * This will create this handler with the given details. The product name, type and version
     * are used by the license server to determine which product makes the request, 
     * and the session limits are tracked via these. If neither servlet url is given the
     * handler runs in demo mode.
     */
    public V7Handler (final String primaryServerServletURL, 
            final String secondaryServerServletURL, 
            final String productName, 
            final int timeout, 
            final String productType, 
            final int retryThreshold) {

        if ((primaryServerServletURL == null || primaryServerServletURL.isEmpty())
                && (secondaryServerServletURL == null || secondaryServerServletURL.isEmpty())) {
            demo = true;
        }
        
        this.timeout = timeout;
        socket = null;
        currentSharedLoginDetails = new ArrayList<SharedLoginDetails>();

        this.productName = productName;        
        this.productType = productType;
        this.productVersion = ProductInfo.getProductReleaseVersion();

        if (this.productName == null) {
        	this.productName = ""; 
        }
        
        this.primaryURLText = primaryServerServletURL;
        this.secondaryURLText = secondaryServerServletURL;
        this.retryThreshold = retryThreshold;
    }
    
    /**
     * Uses system properties to create and return a handler. 
     * The primary and secondary license servlet urls are read from the
     * properties "licenseserver.url" and "license-server.secondaryUrl", and the
     * product name from "license-server.productName". If neither url is set
     * the handler runs in demo mode.
     * 
     * You can control the retry threshold by setting the property
     * "licenseserver.retryThreshold" to an integer. If this fails to be a
     * valid integer the class uses its default threshold.
     * 
     * @param productType The product type
     * @return A configured handler
     */
    public static Handler getFromSystemProperties (String productType) {
        final String primaryServerServletURL = SystemProperties.getInstance ().getValue ("licenseserver.url");
        final String secondaryServerServletURL = SystemProperties.getInstance ().getValue ("license-server.secondaryUrl");
        final String productName = SystemProperties.getInstance ().getValue ("license-server.productName");
        int threshold = DEFAULT_THRESHOLD;
        
        // If its an integer use this for the retry threshoold
        try {
            threshold = Integer.parseInt (SystemProperties.getInstance ().getValue ("licenseserver.retryThreshold"));
        } catch (Exception e) {
            ShipsLog.out.asDebug ("KEY", "Invalid threshold provided by property file. Continuing with default threshold.");
        }
        
        Handler handler = new V7Handler (primaryServerServletURL, secondaryServerServletURL, productName, DEFAULT_TIMEOUT, productType, threshold);
        
        return handler;
    }
    
    /**
     * Uses system properties to create and return a handler with the
     * default product type.
     * 
     * @return A configured handler
     */
    public static Handler getFromSystemProperties () {
        return getFromSystemProperties (DEFAULT_PRODUCT_TYPE);
    }
    
           
    private void getLicenseServlet () {
        if (this.demo) {
            ShipsLog.out.asDebug ("KEY", 
                        this.productType, "Continuing in demo mode, two connections allowed for product type: {0}");
            return;
        }
        
        while (checkingLicense) {
            try { synchronized (this) { wait (500);	} }
            catch (InterruptedException e) {}
        }
        
        if (servletConnectAttempted) {
            return;
        }
        
        checkingLicense = true;
        servletConnectAttempted = true;
        int retryCounter = 0;
        Random backoff = new Random ();
                
        while (retryCounter < this.retryThreshold) {
            retryCounter++;
            boolean connected = connectLicenseServer ();
            
            if (!connected) {
                ShipsLog.out.asDebug ("KEY",
                        "Failed to connect to license server on attempt " + retryCounter + ".");
                try {
                    // Set the thread to sleep for a random timeout between one and three seconds before attempting to reconnect.
                    int retryBackoff = backoff.nextInt (RETRY_WAIT * 2) + RETRY_WAIT;
                    Thread.sleep (retryBackoff);
                } catch (InterruptedException ie) {}
            } else {
                ShipsLog.out.asDebug ("KEY",
                        "Connected to license server on attempt " + retryCounter + ". Continuing in production mode.");
                break;
            }
        }
        
        checkingLicense = false;
    }
    
    private boolean connectLicenseServer () {
        boolean connected = false;
                        
        locateServer (primaryURLText, productName, productVersion);
        
        if (primaryServer == null && secondaryURLText != null && secondaryURLText.length () > 0) {
            locateServer (secondaryURLText, productName, productVersion);
        }
        
        if (primaryServer != null) {
            init (primaryServer, secondaryServer, timeout, productName, productVersion);
            connected = login ();
        }
        return connected;
    }
    
    /**
     * Locates the corresponding server for this product.
     */
    private void locateServer (final String urlText, final String productName, final String productVersion) {
        URL url;
        try {
            url = new URL (urlText);            
            locateServer (url, productName, productVersion);
        } catch (MalformedURLException mue) { 
            ShipsLog.out.asError ("KEY", urlText, "Invalid URL for license servlet: {0}");
        }
        
    }
    
    /**
     * Locates the corresponding server for this product.
     * It contacts the license servlet via a http request with the url encoded with 
     * the productname, producttype and productversion.
     * 
     * The servlet will either return that there is no matching configuration for that
     * product or it will spit out two server addresses (a default and a failover address).
     * 
     */
    private void locateServer (final URL servletURL, final String productName, final String productVersion) {
        primaryServer = null;
        secondaryServer = null;
        if (servletURL == null) {
            ShipsLog.out.asError ("KEY", "No servlet url specified, cannot locate server");
            return;
        }
        
        ShipsLog.out.asDebug("KEY", servletURL, "Contacting servlet for license server address at {0}");
        //we add the productname and producttype to the http request url as standard url encoded parameters
        //prop1=value&prop2=value2
        String newpath = null;
        BufferedReader in = null;
        try {
            newpath = servletURL.getPath () + "?productname=" + 
            URLEncoder.encode (productName, "UTF-8") + 
            "&producttype=" + 
            URLEncoder.encode (productType, "UTF-8") + 
            "&productversion=" + 
            URLEncoder.encode (productVersion, "UTF-8") 
            ;            
        } catch (UnsupportedEncodingException ex) {
            ShipsLog.out.asError (ex);
            return;
        }
         
        //constructing the path with query parameters for the servlet
        try {
            URL newURL = new URL (servletURL.getProtocol (), servletURL.getHost (), 
            servletURL.getPort (), newpath);
            
            //stream the servlet page into an input stream.
            InputStream inStream = null;
            try {
                inStream = newURL.openStream ();
                in = new BufferedReader (new InputStreamReader (inStream));
            }
            catch (UnknownHostException uhe) {
                ShipsLog.out.asError ("KEY", "Failed to locate servlet host");
                return;
            } catch (ConnectException ce) {
                ShipsLog.out.asError ("KEY", "Failed to connect to servlet at: " + servletURL.toString ());
                return;
            }
            
            if (inStream == null) {
                ShipsLog.out.asError ("KEY", "Failed to open input stream to server");
                return;
            }
            String reply = in.readLine ();
            if (reply == null) {
                ShipsLog.out.asError ("KEY", "No data sent from server");
                return;
            }
            else if (reply.startsWith ("match")) {
                primaryServer = readServerDetails (in);
                secondaryServer = readServerDetails (in);
            } else if (reply.equals ("nomatch")) {
                //no config matched, then we're done
            } else {
                ShipsLog.out.asError ("KEY", "Nonsense reply from server");
            }
            
        } catch (InterruptedIOException iioe) {
            ShipsLog.out.asError ("KEY", "Failed to read from server, timed out.");
            
        } catch (FileNotFoundException ffne) {
            ShipsLog.out.asError ("KEY", "Failed to read from server, invalid servlet url.");
            
        } catch (IOException ioe) {
            ioe.printStackTrace (System.err);
            ShipsLog.out.asError ("KEY", "Failed reading from server.");
        }
    }
    
    /**
     * This will read and parse two lines of text. The first line must be the host.
     * The second line must be the port. Each value follows the first '=' on its line.
     */
    private static HostPort readServerDetails (final BufferedReader in) {
        HostPort hostDetails = null;
        try {
            String host = in.readLine ();
            if (host == null) { return null; }
            String port = in.readLine ();
            int portNumber = -1;
            try {
                host = host.substring (host.indexOf ('=') + 1);
                port = (port == null ? "-1" : port.substring (port.indexOf ('=') + 1));
                portNumber = Integer.parseInt (port);
                hostDetails =  new HostPort (host, portNumber);
            } catch (IndexOutOfBoundsException e){
                ShipsLog.out.asError ("KEY", "Read garbage from server");
            }
        } catch (IOException e) {
        }
                
        return hostDetails;
    }
    
    /**
     * Initialise the client so it's ready to request and release sessions
     * 
     * @param primaryServer
     *            a hostport of the primary server 
     * @param secondaryServer
     *            a hostport of the secondary server
     * @param timeout
     *            the timeout to use in milliseconds
     * @param productName
     *            product name.
     */
    private void init (final HostPort primaryServer, final HostPort secondaryServer, 
            final int timeout, final String productName, final String productVersion) {
        ShipsLog.out.asTrace ("Initializing license client");
        this.primaryServer = primaryServer;
        this.secondaryServer = secondaryServer;
        this.timeout = timeout;
        this.productName = productName;
        if (productVersion.startsWith (".")) {
            this.productVersion = "0" + productVersion;
        } else { 
            this.productVersion = productVersion;
        }    
    }
    
    /**
     * Opens the connection to the currently set server etc. Should not be
     * called if you've not already called init
     */
    private void openSocket() throws Exception {
        try {
            openSocket(primaryServer);
        } catch (Exception e) {
            if (secondaryServer == null) throw e;
            try {
                // try the secondary
                openSocket(secondaryServer);
            } catch (Exception e2) {
                throw e2;
            }
        }
    }

	void openSocket(HostPort hostDetails) throws Exception {
		ShipsLog.out.asDebug("Opening connection to license server: " + 
				hostDetails.getHost() + ":" + hostDetails.getPortNumber());
		try {
			this.socket = createSocket(hostDetails);
			this.socket.setSoTimeout(this.timeout);            
			this.socket.setTcpNoDelay(true);
			connectToLicenseServer();
		}
		catch (UnknownHostException uhe) {
		    ShipsLog.out.asDebug ("host not found");
		    throw new Exception ("host not found");
		} catch (ConnectException ce) {
		    ShipsLog.out.asDebug ("could not connect");
		    throw new Exception ("could not connect");
		} catch (IOException ioe) {
		    ShipsLog.out.asError (ioe);
            throw new Exception ("unknown");
        }
    }

	Socket createSocket(HostPort hostDetails) throws UnknownHostException, IOException {
        final InetAddress address = InetAddress.getByName (hostDetails.getHost ());
        return new Socket (address, hostDetails.getPortNumber ());
    }
	
	void connectToLicenseServer() throws IOException,Exception {
		this.input = this.socket.getInputStream();
		this.output = this.socket.getOutputStream();
		
		try {
		    String reply = readLine(this.input);
			ShipsLog.out.asDebug(reply);
			
			if (!reply.startsWith("hello")) {
			    throw new Exception ("unknown server");
			}

			Properties props = getProperties(reply);
			String serverKey = props.getProperty("key");
			String signature = props.getProperty("signature");

			if (serverKey == null || signature == null) {
			    throw new Exception ("unknown server");
			}

			boolean valid = verifySignature(serverKey, signature);
			
			if (!valid) {
                shutdownSocket (); throw new Exception ("unknown server");
			}

			ShipsLog.out.asDebug("KEY", "Server checks out, connecting");
			props = new Properties();
			props.put("sessions", String.valueOf(this.sessions));
			props.put("productName", this.productName);
			props.put("productType", this.productType);
			props.put("productVersion", this.productVersion);
			props.put("sharedsessions", encodeSharedLoginDetailsAsList(this.currentSharedLoginDetails));
			reply = sendMessage("connect", props);

			if (reply.startsWith("connected")) {
				ShipsLog.out.asDebug("Connected to license server");
				return;
			} else {
				ShipsLog.out.asDebug("Failed to connect to license server");
				shutdownSocket();
				props = getProperties(reply);
				String reason = props.getProperty("reason");
				if ("wrongproduct".equals(reason))
				    throw new Exception ("unknown server");
				throw new Exception ("unknown");
			}
		} catch (InterruptedIOException iioe) {
			shutdownSocket();
			ShipsLog.out.asDebug("Timed out waiting for response from license server");
			throw new Exception ("timed out waiting for reply");
		}

	}

    private String encodeSharedLoginDetailsAsList(List<SharedLoginDetails> sharedLoginDetails) {
        StringBuilder sb = new StringBuilder();
        String delimiter = "";
        for (SharedLoginDetails sharedLoginDetail : sharedLoginDetails) {
            sb.append(delimiter).append(sharedLoginDetail.username).append("||").append(sharedLoginDetail.clientIPAddress);
            delimiter = ";;";
        }
        return sb.toString();
    }

	private final byte[] buffer = new byte[85];
	private final transient ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
	private String readLine(InputStream input) throws IOException {
		int read = -1;
		int totalRead = 0;
		baos.reset();
		byte lastByte;
		long time = System.currentTimeMillis();
		while ((read = input.read (buffer)) > 0) {
			lastByte = buffer[read - 1];
			totalRead += read;
			if (lastByte == '\n') {
				if (read > 1) {
					if (buffer[read - 2] == '\r') {
						baos.write(buffer, 0, read - 2);
					} else {
						baos.write(buffer, 0, read - 1);
					}
				}

				break;
			} else {
				baos.write(buffer, 0, read);
			}
		}

		ShipsLog.out.asDebug("V7Handler.readLine " + (System.currentTimeMillis() - time) + "ms. (" + totalRead + ")");
		return baos.toString();
	}
	
    private static void initialiseCryptixIfNeeded () {
//        If we have not already been here then we should initialise Cryptix, after which we can load a public key
        if (Security.getProvider ("Cryptix") == null) {
            Provider provider = new Cryptix ();
            Enumeration propertyNames = CryptixProperties.propertyNames ();

            while (propertyNames.hasMoreElements ()) {
                String name = (String)propertyNames.nextElement ();

                provider.put (name, CryptixProperties.getProperty (name));

            }
            Security.addProvider (provider);
        }
    }
	
    private boolean verifySignature (String serverKey, String encodedSignature) {
        initialiseCryptixIfNeeded();

        byte[] signature = Base64.decodeBase64(encodedSignature.getBytes());

        try {
            Signature sig = getSignature();
            PublicKey publicKey = getPubKey(serverKey);

            String tempVersion = "";
            int pos, looper = 0;

            String check = this.productName + "::" +
            this.productType + "::"+ tempVersion;

            boolean valid = testSignature(check, sig, signature, publicKey);

            if (valid) { return true; }

            check = "::" + this.productType + "::"+ tempVersion;
            valid = testSignature(check, sig, signature, publicKey);

            if (valid) { return true; }

//            Here we loop back through the version string looking for a match with version information such as 
//             * Major.minor
//             * Major.minor.revision
            do {
                pos = this.productVersion.indexOf('.', tempVersion.length () + 1);
                
                if (pos != -1) {
                    tempVersion = this.productVersion.substring (0, pos);
                } else {
                    tempVersion = this.productVersion;
                }
                
                check = this.productName + "::" + this.productType + "::" + tempVersion;
                valid = testSignature(check, sig, signature, publicKey);
                if (valid) { return true; }

                check = "::" + this.productType + "::" + tempVersion;
                valid = testSignature(check, sig, signature, publicKey);
                if (valid) { return true; }
            } while (!tempVersion.equals (this.productVersion) && ++looper < 10);
            
            return false;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        }
    }

    private Signature getSignature() {
        Signature sig = null;
        try {
            ClassLoader classLoader = getClass().getClassLoader();
      
            Class signatureClass = classLoader.loadClass("cryptix.provider.rsa.SHA1_RSA_PKCS1Signature");
 
            sig = (Signature) signatureClass.newInstance();
        } catch (Exception e) {
            System.err.println("Failed to instantiate signature class");
            System.err.println(e);
        }
        return sig;
    }

    private boolean testSignature(String check, Signature sig, byte[] signature, PublicKey publicKey)
    throws UnsupportedEncodingException,
    InvalidKeyException,
    SignatureException {
        sig.initVerify (publicKey);

        sig.update(check.getBytes("ISO8859-1"));

        return sig.verify(signature);
    }

    private PublicKey getPubKey(String serverKey) {

        PublicKey pubkey = null;

        byte[] raw = Base64.decodeBase64(serverKey.getBytes());

        ByteArrayInputStream bin
        = new ByteArrayInputStream(raw);

        try {
            ClassLoader classLoader = getClass().getClassLoader();

            Class rawRSAPublicKeyClass = classLoader.loadClass("cryptix.provider.rsa.RawRSAPublicKey");
            Constructor constructor = rawRSAPublicKeyClass.getConstructor(new Class[] {InputStream.class});

            pubkey
            = (PublicKey)constructor.newInstance(new Object[] {bin});

        } catch (Exception e) {
            System.err.println("Failed to load public key");
            System.err.println(e);
        }

        return pubkey;
    }

    /**
     * closes all streams and socket.
     */
    private void shutdownSocket() {
        ShipsLog.out.asDebug("Closing connection to server");
        try {
            this.socket.shutdownInput();
            this.socket.shutdownOutput();
            this.socket.close();
        } catch (IOException ioe) {}
        this.socket = null;
    }

    /**
     * Requests a license session from the server, if you call this when 
     * release has not been called then the session count will 
     * increase by one.
     * 
     * @return null if the session was granted, otherwise an error message.
     */
    @Override
    public String request() {
        return request(null, null);
    }
    
    @Override
    public String request(String username, String clientIPAddress) {
    	ShipsLog.out.asDebug ("V7Handler request start "+this);
        getLicenseServlet ();
        if (this.demo) {
            if (this.sessions > 1) {
                return "Too many sessions running already in demo mode";
            }
            sessions++;
            return null;
        }
        
        SharedLoginDetails sharedLoginDetails = null;
        Properties properties = null;
        if (username != null && clientIPAddress != null) {
            properties = new Properties();
            properties.setProperty("username", username);
            properties.setProperty("clientIPAddress", clientIPAddress);
            sharedLoginDetails = new SharedLoginDetails(username, clientIPAddress);
        }
		String reply = sendMessage("request", properties);

		if (reply == null) {
		    ShipsLog.out.asDebug ("KEY",
		            "New session not permitted, connection to server lost. The client will attempt to reconnect to the license server.");
		    servletConnectAttempted = false;
		    getLicenseServlet ();
		    // Attempt a fresh request
		    reply = sendMessage("request", properties);
		    if (reply == null) {
		        ShipsLog.out.asError ("KEY",
		                "New session not permitted, connection to server lost. The client failed to reconnect to the license server.");
		        return "Could not connect to license server";
		    }
		}
		
		ShipsLog.out.asDebug ("V7Handler request complete "+this);
		
        if (reply.startsWith("granted")) {
            this.sessions++;
            if (sharedLoginDetails != null) {
                this.currentSharedLoginDetails.add(sharedLoginDetails);
            }
            return null;
        } else {
            Properties props = getProperties(reply);
            String reason = props.getProperty("reason");
            String explanation = props.getProperty("explanation");
            if (reason == null) {
                reason = "No response from license server";
            }
            if (explanation == null) {
                explanation = reason;
            }

            if (reason.equals("notconnected")) {
                shutdownSocket();
            } else if (explanation.equals ("full")) {
                explanation = "Too many sessions";
            }

            ShipsLog.out.asError ("KEY", explanation, "New session not permitted, reason: {0}");
            return explanation;
        }
    }

    /**
     * Releases a session from the current session count.
     * 
     * @return true if the session was released, false if it wasnt.
     */
    @Override
    public boolean release() {
        return release(null, null);
    }

    @Override
    public boolean release(String username, String clientIPAddress) {
        getLicenseServlet ();
        if (this.demo) {
            if (this.sessions == 0) {
                return false;
            }
            sessions--;
            return true;
        }
        
        SharedLoginDetails sharedLoginDetails = null;
        Properties properties = null;
        if (username != null && clientIPAddress != null) {
            properties = new Properties();
            properties.setProperty("username", username);
            properties.setProperty("clientIPAddress", clientIPAddress);
            sharedLoginDetails = new SharedLoginDetails(username, clientIPAddress);
        }
        
        String reply = sendMessage("release", properties);

        if (reply == null) {
            if (this.sessions > 0) {
                this.sessions--;
            }
            return false;
        }

        if (reply.startsWith("released")) {
            this.sessions--;
            if (sharedLoginDetails != null) {
                this.currentSharedLoginDetails.remove(sharedLoginDetails);
            }
            return true;
        }

        Properties props = getProperties(reply);
        String reason = props.getProperty("reason");

        if (reason != null && reason.equals("notconnected")) {
            if (this.sessions > 0) {
                this.sessions--;
            }
            shutdownSocket();
        }
        
        ShipsLog.out.asError ("KEY", reason, "Could not release old session, reason: {0}");
        return false;
    }

    /**
     * does the first connection to the socket properly. It is called
     * once the license server has been located.
     * 
     * @return true if we are now connected, false otherwise
     */
    private boolean login() {
    	if (socket != null) {
    		return true;
    	}
    	
        try {
            openSocket();
            return true;
        } catch (Exception e) {
            ShipsLog.out.asError ("KEY", e.getMessage (), "Could not connect: {0}");
            return false;
        }
    }

    /**
     * Sends a message to the server then waits for a reply and returns that reply.
     * If no reply is received it tries once more after a short wait, and returns
     * null if that fails too.
     */
    private String sendMessage (String message, Properties props) {
        String result = sendMessageOnce(message, props);
        
        if (result == null) {
            // one more time
            try {
                Thread.sleep(RETRY_WAIT);
            } catch (InterruptedException ie) {}
            
            result = sendMessageOnce(message, props);
        }
        
        return result;
    }
    
    private synchronized String sendMessageOnce(String message, Properties props) {
        if (socket == null) {
            try {
                openSocket ();
            } catch (Exception e) {
                ShipsLog.out.asError ("KEY", e.getMessage (), "Could not connect: {0} ");
                return null;
            }
        }
        
        String fullMessage = null;
        if (props != null) {
            fullMessage = message + "::" + propertiesToString(props, "::");
        } else {
            fullMessage = message;
        }
        
        try {
            output.write((fullMessage + "\n").getBytes());
            output.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
            shutdownSocket (); return null;
        }
        
        if (message.startsWith("noop")) {
            return "";
        }
        
        try {
            String reply = null;

            reply = readLine(this.input);

            if (reply == null || reply.length() == 0) {
                shutdownSocket (); ShipsLog.out.asWarning ("Server shutdown");return null;
            }
            return reply;
        } catch (InterruptedIOException iioe) {
            shutdownSocket (); ShipsLog.out.asWarning ("Timeout reading from server");
        } catch (SocketException se) {
            shutdownSocket (); ShipsLog.out.asWarning ("Server shutdown");
        }

        catch (IOException ioe) {
            shutdownSocket (); ShipsLog.out.asError(ioe);
        }

        return null;
    }

    /**
     * Parses the properties following the first "::" of a server reply
     * into a Properties object.
     */
    private static Properties getProperties(String input) {
        Properties props = null;
        String propsString = null;
        int pos = input.indexOf ("::");

        if (pos != -1) {
            propsString = input.substring (pos + 1);
        }

        props = parseProperties(propsString, "::");
        return props;
    }

    /**
     * Parse a string containing "name=value" pairs, splitting on the given delimiter.
     * A null input gives empty properties.
     */
    public static Properties parseProperties (String input, String delim) {
        Properties props = new Properties ();

        if (input == null) {
            return props;
        }

        StringTokenizer st = new StringTokenizer (input, delim);

        while (st.hasMoreTokens ()) {
            String pairing = st.nextToken ();
            String name, value;

            if (pairing.length () <= 1) {
                continue;
            }

            name = null;
            value = "";

            int pos = pairing.indexOf ('=');

            if (pos == -1 || pos == pairing.length ()) {
                name = pairing;
            } else {
                if (pos > 0) {
                    name = pairing.substring (0, pos);
                    value = pairing.substring (pos + 1);
                } else {
                    continue;
                }
            }
            props.put (name, value);
        }
        return props;
    }

    /**
     * converts a properties object into a string of "name=value" pairs
     * separated by the given delimiter. This is the dual of parseProperties.
     * A null properties object gives an empty string.
     */
    public static String propertiesToString(Properties props, String delim) {
        if (props == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Enumeration keys = props.keys();
        String key;

        if (keys == null) {
            return "";
        }

        if (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            sb.append(key).append("=").append(props.getProperty(key, ""));
        }

        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            sb.append(delim);
            sb.append(key).append("=").append(props.getProperty(key, ""));
        }

        return sb.toString();
    }
    
    /**
     * Represents the username and ip address of the client.
     */
    private static class SharedLoginDetails {
        public String username;
        public String clientIPAddress;
        
        private int hashcode = 0;
        
        public SharedLoginDetails(String username, String clientIPAddress) {
            this.username = username;
            this.clientIPAddress = clientIPAddress;
        }
        
        @Override
        public boolean equals(Object obj) {
            if ((obj == null) || !(obj instanceof SharedLoginDetails))
                return false;
            
            SharedLoginDetails otherObj = (SharedLoginDetails)obj;
            String local = this.clientIPAddress + "_" + this.username;
            String other = otherObj.clientIPAddress + "_" + otherObj.username;
            
            return local.equals(other);
        }
        
        @Override
        public int hashCode() {
            if (this.hashcode == 0) {
                this.hashcode = (this.clientIPAddress + "_" + this.username).hashCode();
            }
            return this.hashcode;
        }
        
        @Override
        public String toString() {
            return "SharedLoginDetails [username=" + 
                this.username + 
                ", clientIPAddress=" + 
                this.clientIPAddress + 
                "]";
        }
    }
}
