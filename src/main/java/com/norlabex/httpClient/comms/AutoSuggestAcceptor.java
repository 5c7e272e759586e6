package com.norlabex.httpClient.comms;

import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.security.Authorisations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Acceptor for AutoSuggest Calls.
 */
public class AutoSuggestAcceptor extends HttpServlet {

    private static final long serialVersionUID = 8788948529817248056L;
    
    /** Property used to determine if running on WSS. */
    protected static final String APPLICATION_TYPE = "application.type";
    
    /** The application type expected when using WSS. */
    protected static final String APPLICATION_TYPE_WSS = "WSS";
    
    /** The application type expected when using AD. */
    protected static final String APPLICATION_TYPE_AD = "AD";
    
    /** The log message used when the application type is not properly set. */
    protected static final String MISSING_APPLICATION_TYPE = "Property application.type is not set, check the environment.properties file. Defaulting to AD.";
    
    /** Key for the Solr Master Url property. */
    protected static final String SOLR_MASTER_URL = "solr.master.url";
    
    /** Key for the Solr Server Url property. */
    protected static final String SOLR_SERVER_URL = "solr.serverurl";
    
    /** Key for the fc.globals.SOLR_SERVER_URL Url property. */
    protected static final String FC_SOLR_SERVER_URL = "fc.globals.SOLR_SERVER_URL";
    
    /** The log message used  when the required solr url properties are not defined. */
    protected static final String MISSING_SOLR_SERVER_URL = "None of the solr url properties are set, check the cre.properties file. ";
    
    /** Key for the Solr Core Name property.  */
    protected static final String SOLR_CORE_NAME = "solr.corename";
    
    /** The log message used  when the Solr Core Name is not defined. */
    protected static final String MISSING_SOLR_CORE_NAME = "Property solr.corename was not defined, check the rich-search-webapp.properties & environment.properties files.";
    
    /** Key for the Solr Autosuggest Name property.  */
    protected static final String SOLR_AUTO_SUGGEST_NAME = "solr.autosuggestname";
    
    /** The log message used when the Solr Autosuggest Name is not defined. */
    protected static final String MISSING_SOLR_AUTO_SUGGEST_NAME = "Property solr.autosuggestname was not defined, check the rich-search-webapp.properties & environment.properties files.";
    
    /** The log message used when the proxy cannot connect. */
    protected static final String CONNECT_ERROR = "Unable to connect for auto-suggest query.";
    
    /** Expected query string parameter for the supplied search term. */
    protected static final String QUERYSTRING_PARAM_Q = "q";
    
    /** Expected query string parameter for the supplied json.wrf value. */
    protected static final String QUERYSTRING_PARAM_JSON_WRF = "json.wrf";
    
    /** Expected query string parameter for the supplied spell check dictionary value. */
    protected static final String QUERYSTRING_PARAM_SPELLCHECK_DICTIONARY = "spellcheck.dictionary";
    
    /** The property used to designate the maximum query length to allow to be passed in. */
    protected static final String MAX_SEARCH_QUERY_LENGTH = "km.auto.suggest.max.query";
    
    /** The log message used when an invalid session is encountered. */
    protected static final String NO_VALID_HTTP_SESSION = "Auto-Suggest Acceptor has not found a valid associated HttpSession, ignoring search request...";
    
    /** The log message used when an invalid request is encountered. */
    protected static final String INVALID_REQUEST = "Auto-Suggest Acceptor was not passed a valid request, ignoring search request...";
    
    /** The log message used when the auto-suggest acceptor is disabled. */
    protected static final String AUTO_SUGGEST_DISABLED = "Auto-Suggest is disabled. Ensure the search URL's are properly configured.";
    
    /** The allowed form of the json.wrf callback name. */
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$.]*");
    
    /** The string used to determine if the auto-suggest acceptor is operating. */
    protected static final String PING = "ping";
    
    /** The internal Auto-Suggest URL. */
    private String internalAutoSuggestURL = null;
    
    /** Flag used to determine if the autosuggest has been disabled from a configuration error. */
    private boolean autoSuggestDisabled = false;
    
    /** Flag used to determine if forward post parameters. */
    private boolean supportPostParameters = false;
    
    /** Flag used to determine whether or not to forward the request headers from Auto-suggest to Solr call. */
    private boolean forwardAutoSuggestReqHeaders = false;
    
    /** Flag used to determine whether or not to forward the response headers from Solr call to Auto-suggest call. */
    private boolean forwardAutoSuggestRespHeaders = false;
    
    /** The query length limitation. */
    int queryLimit = 0;
    
    /** The current application type. */
    private String applicationType = null;
    
    /**
     * Initialises the servlet and loads its configuration properties.
     * 
     * @param config the servlet configuration.
     */
    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        loadProperties();
    }
    
    /**
     * The Servlet GET handler.
     * 
     * @param request the incoming HTTP request.
     * @param response the outgoing HTTP response.
     */
    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final long stime = System.currentTimeMillis();
            ShipsLog.out.asTrace("Auto-suggest request received...");
            doGetImpl(request, response);
            ShipsLog.out.asTrace("Auto-suggest request completed in " + (System.currentTimeMillis() - stime) + " ms.");
        } catch(final Exception ex1) {
            ShipsLog.out.asError("[Auto-Suggest Acceptor] Exception: " + ex1.getMessage());
        }
    }
    
    /**
     * The Servlet POST handler.
     * 
     * @param request the incoming HTTP request.
     * @param response the outgoing HTTP response.
     */
    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) {
        doGet(request, response);
    }

    /**
     * The Implementation of the request handling.
     * 
     * @param request The incoming request.
     * @param response the outgoing response.
     * @throws IOException when an IO error occurs.
     */
    public void doGetImpl(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        
        if(autoSuggestDisabled) {
            ShipsLog.out.asWarning(AUTO_SUGGEST_DISABLED);
            return;
        }
        
        final String queryString = request.getQueryString();
        
        // Simple ping to know that the autosuggest acceptor is available.
        if(queryString != null && queryString.toLowerCase().trim().equals(PING)) {
            final PrintWriter out = response.getWriter();
            printInfo(out);
            out.flush();
            out.close();
            return;
        }
        
        // Checks to make sure that a valid set of query string parameters exist.
        if(!requestIsValid(request)) {
            ShipsLog.out.asError(INVALID_REQUEST);
            return;
        }
        
        if(!isSessionValid(request)) {
            ShipsLog.out.asError(NO_VALID_HTTP_SESSION);
            return;
        }
        
        final byte[] buffer = new byte[100];
        final String forwardingAddress = internalAutoSuggestURL + '?' + filterQueryString(queryString);  
        final URL url = new URL(forwardingAddress);  
        final HttpURLConnection con = (HttpURLConnection) url.openConnection();
        final String methodName = request.getMethod();
        con.setRequestMethod(methodName);
        con.setDoOutput(true);  
        con.setDoInput(true); 
        con.setUseCaches(true);
        
        // Set Request header for both log and connection.
        if (forwardAutoSuggestReqHeaders) {
        	ShipsLog.out.asDebug("Fowarding Auto-suggest request header to Solr call.");
        	Enumeration e = request.getHeaderNames();
        	while(e.hasMoreElements()) {
        		String headerName = e.nextElement().toString();
        		ShipsLog.out.asDebug("Auto-suggest request header: " + headerName + " - " + request.getHeader(headerName));
    			con.setRequestProperty(headerName, request.getHeader(headerName));
        	}        	
        } else {
        	ShipsLog.out.asDebug("Not fowarding Auto-suggest request header to Solr call. Will still log the request headers thou.");
        }
        
        try {
            con.connect();
        } catch (Exception e) { 
            ShipsLog.out.asError(CONNECT_ERROR + ' ' + internalAutoSuggestURL);
            ShipsLog.out.asError(e.getMessage());
            return;
        }
        
        if(supportPostParameters && methodName.equals("POST")) {
            sendPostParameters(request, con);
        }
        
        response.setStatus(con.getResponseCode());
        response.setContentType("text/javascript");
        
        // Set Response header for both log and connection.
        if (forwardAutoSuggestRespHeaders) {
           	ShipsLog.out.asDebug("Fowarding Solr response header to Auto-suggest response.");
            Map<String, List<String>> headerFields = con.getHeaderFields();
            Iterator i = headerFields.entrySet().iterator();
            while (i.hasNext()) {
            	Map.Entry mapEntry = (Map.Entry) i.next();
            	if (mapEntry.getKey() != null) {
            		ShipsLog.out.asDebug("Solr response header: " + mapEntry.getKey().toString() + " - " + mapEntry.getValue().toString());
            		response.setHeader(mapEntry.getKey().toString(), ((List) mapEntry.getValue()).get(0).toString());
            	}
            }
        } else {
        	ShipsLog.out.asDebug("Not fowarding Solr response header to Auto-suggest response.. Will still log the response headers thou.");
        }
        
        int length;
        
        BufferedInputStream webToProxyBuf = null;
        BufferedOutputStream proxyToClientBuf = null;
        try {
            
            webToProxyBuf = new BufferedInputStream(con.getInputStream());
            proxyToClientBuf= new BufferedOutputStream(response.getOutputStream());
            
            while((length = webToProxyBuf.read(buffer, 0, buffer.length)) != -1) {
                proxyToClientBuf.write(buffer, 0, length);  
            }
            
        } finally {
            
            if(proxyToClientBuf != null) {
                proxyToClientBuf.flush();
                proxyToClientBuf.close();
            }
            
            if(webToProxyBuf != null) {
                webToProxyBuf.close();
            }
            
            con.disconnect();
            
        }
        
    }
    
    /**
     * Checks that the request carries the query string parameters needed for the query.
     * 
     * @param request the HttpServletRequest to be checked for valid parameters
     * @return a flag indicating whether or not the request has parameters
     *         that are needed in order for the query to be valid.
     */
    private boolean requestIsValid(HttpServletRequest request) {
        
        final String queryString = request.getQueryString();
        
        if(queryString == null || queryString.trim().length() == 0) {
            ShipsLog.out.asDebug("No query string parameters found.");
            return false;
        }
        
        final Map<String, String> queryParamMap = AcceptorCommon.parseQueryString(queryString);
        
        final String json = queryParamMap.get(QUERYSTRING_PARAM_JSON_WRF);
        if(json == null || json.trim().length() == 0) {
            ShipsLog.out.asDebug("Missing " + QUERYSTRING_PARAM_JSON_WRF + " parameter.");
            return false;
        }
        
        final String query = queryParamMap.get(QUERYSTRING_PARAM_Q);
        if(query == null || query.trim().length() == 0) {
            ShipsLog.out.asDebug("Missing " + QUERYSTRING_PARAM_Q + " parameter.");
            return false;
        } 
        
        if(queryLimit > 0) {
            if(query.length() > queryLimit) {
                ShipsLog.out.asDebug("q parameter is to long: " + query.length());
                return false;
            } 
        }
        
        final String spellcheckDictionary = queryParamMap.get(QUERYSTRING_PARAM_SPELLCHECK_DICTIONARY);
        if(spellcheckDictionary == null || spellcheckDictionary.trim().length() == 0) {
            ShipsLog.out.asDebug("Missing " + QUERYSTRING_PARAM_SPELLCHECK_DICTIONARY + " parameter.");
            return false;
        }
        
        return true;
        
    }
    
    /**
     * Checks the HttpServletRequest to see if a valid HttpSession has been attached
     * to the request. If so the request parameter is expected to be valid and will
     * be allowed to continue with the query processing.
     * 
     * @param request the request to be checked.
     * @return flag to indicate if the session is valid.
     */
    private boolean isSessionValid(final HttpServletRequest request) {
        
        final HttpSession session = request.getSession(false);
        if(session == null) {
            return false;
        }
                
        final LogicalHttpSessionMapper logicalHttpSessionMapper = UnifiedAcceptorSessionMap.get(session.getId());
        if(logicalHttpSessionMapper == null) {
            return false;
        }
        
        boolean isValid = false;
        LogicalHttpSession logicalHttpSession = null;
        
        final Enumeration attrs = session.getAttributeNames();
        if(attrs == null) {
            return false;
        }
        
        while(attrs.hasMoreElements()) {
            
            final Object attName = attrs.nextElement(); 
            
            if(!(attName instanceof String)) {
                continue;
            }
            
            logicalHttpSession = logicalHttpSessionMapper.getLogicalSessionBasedOnProcess(attName.toString());
            
            if(logicalHttpSession == null) {
                continue;
            }
            
            Authorisations auth = (Authorisations) logicalHttpSession.getAttribute("Authorisations");
            
            // On WSS any authorisation is sufficient; otherwise secured authorisations are required.
            if(auth != null && (APPLICATION_TYPE_WSS.equals(applicationType) || auth.hasSecuredAuthorisations())){
                isValid = true;
                break;
            }
           
        }
        
        return isValid;
        
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#getServletInfo()
     */
    public String getServletInfo() {
        return "Auto-Suggest Acceptor";
    }
    
    /**
     * Retrieves a flag that indicates whether the auto-suggest acceptor is disabled or not.
     * @return the autoSuggestDisabled flag
     */
    public boolean isAutoSuggestDisabled() {
        return autoSuggestDisabled;
    }
    
    /**
     * Sets the flag that indicates whether the auto-suggest acceptor is disabled or not.
     * @param autoSuggestDisabled the autoSuggestDisabled to set
     */
    public void setAutoSuggestDisabled(final boolean autoSuggestDisabled) {
        this.autoSuggestDisabled = autoSuggestDisabled;
    }
    
    
    protected void loadProperties() {
        
        applicationType = System.getProperty(APPLICATION_TYPE);
        if(APPLICATION_TYPE_WSS.equals(applicationType)) {
            loadWSSProperties();
        } else if (APPLICATION_TYPE_AD.equals(applicationType)) {
            loadADProperties();
        } else {
            ShipsLog.out.asWarning(MISSING_APPLICATION_TYPE);
            applicationType = APPLICATION_TYPE_AD;
            loadADProperties();
        }
        
        final String forwardReqHeaders = System.getProperty("forwardAutoSuggestReqHeaders");
        if("true".equals(forwardReqHeaders)){
        	forwardAutoSuggestReqHeaders = true;
        }
        
        final String forwardRespHeaders = System.getProperty("forwardAutoSuggestRespHeaders");
        if("true".equals(forwardRespHeaders)){
        	forwardAutoSuggestRespHeaders = true;
        }
        
    }
    
    private void loadWSSProperties() {
        loadADProperties();
    }
    
    private void loadADProperties() {
        
        // Determine the Query Length limitation.
        String qLimit = System.getProperty(MAX_SEARCH_QUERY_LENGTH);
        if(qLimit != null && qLimit.trim().length() > 0) {
            queryLimit = Integer.parseInt(qLimit);
        }
        
        // The base server url is typically retrieved from the following props.
        // Determine which property is set and use that.
        String baseSearchURL = System.getProperty(FC_SOLR_SERVER_URL);
        if(baseSearchURL == null || baseSearchURL.trim().length() == 0) {
            baseSearchURL = System.getProperty(SOLR_SERVER_URL);
            if(baseSearchURL == null || baseSearchURL.trim().length() == 0) {
                baseSearchURL = System.getProperty(SOLR_MASTER_URL);
                if(baseSearchURL == null || baseSearchURL.trim().length() == 0) {
                    ShipsLog.out.asError(MISSING_SOLR_SERVER_URL);
                    autoSuggestDisabled = true;
                    return;
                }
            }
        }
        
        // If baseSearchURL is not null then the rest of the URL will need to be built up.
        final String coreName = System.getProperty(SOLR_CORE_NAME);
        if(coreName == null || coreName.trim().length() == 0) {
            autoSuggestDisabled = true;
            ShipsLog.out.asError(MISSING_SOLR_CORE_NAME);
            return;
        }
        
        final String autoSuggestName = System.getProperty(SOLR_AUTO_SUGGEST_NAME);
        if(autoSuggestName == null || autoSuggestName.trim().length() == 0) {
            autoSuggestDisabled = true;
            ShipsLog.out.asError(MISSING_SOLR_AUTO_SUGGEST_NAME);
            return;
        }
        
        internalAutoSuggestURL = ensureTrailingSlash(baseSearchURL) + ensureTrailingSlash(coreName) + autoSuggestName;
        autoSuggestDisabled = false;
        ShipsLog.out.asInfo("Settting internal Auto-Suggest URL: " + internalAutoSuggestURL);
        
    }
    
    private String filterQueryString(final String queryString) {
        final StringBuilder sb = new StringBuilder();
        for(final String pair : queryString.split("&")) {
            final int eq = pair.indexOf('=');
            final String name = eq < 0 ? pair : pair.substring(0, eq);
            final boolean keep = QUERYSTRING_PARAM_Q.equals(name) || QUERYSTRING_PARAM_SPELLCHECK_DICTIONARY.equals(name)
                    || (QUERYSTRING_PARAM_JSON_WRF.equals(name) && eq >= 0 && CALLBACK_NAME.matcher(pair.substring(eq + 1)).matches());
            if(keep) {
                if(sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(pair);
            }
        }
        return sb.toString();
    }
    
    private String ensureTrailingSlash(final String s) {
        if(s.endsWith("/"))  {
            return s;
        }
        return s+ "/"; 
    }
    
    private void sendPostParameters(final HttpServletRequest request, final HttpURLConnection con) throws IOException {
        
        final byte[] buffer = new byte[100];
        
        final BufferedInputStream clientToProxyBuf = new BufferedInputStream(request.getInputStream());
        final BufferedOutputStream proxyToWebBuf = new BufferedOutputStream(con.getOutputStream());
        
        int length;
        while((length = clientToProxyBuf.read(buffer, 0, buffer.length)) != -1) {
            proxyToWebBuf.write(buffer, 0, length);  
        }
        
        proxyToWebBuf.flush();
        proxyToWebBuf.close();
        clientToProxyBuf.close();  
        
    }
    
    private void printInfo(PrintWriter out) {
        
        out.println("<html>");
        out.println("    <head>");
        out.println("        <title>KE Auto-Suggest Acceptor</title>");
        out.println("        <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
        out.println("    </head>");
        out.println("    <body>");
        out.println("        <h1> " + getServletInfo() + "</h1>");
        out.println("        <h2> Status </h2>");
        out.println("        Auto-Suggest Servlet is running. <br />");

        out.println("        <div id=\"copyright\">&copy; " + ProductInfo.getCompanyInfo() + " </div>");
        out.println("    </body>");
        out.println("</html>");

    }
    
}
