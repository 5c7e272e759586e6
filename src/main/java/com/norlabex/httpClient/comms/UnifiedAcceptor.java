package com.norlabex.httpClient.comms;

import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.util.StringUtils;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Routes requests to the servlet for the requested acceptor mode: secure, http, resource or download. */
public class UnifiedAcceptor extends HttpServlet {
	private static final String MODE = "mode";
	private static final String LOGICAL_SESSION_ID = "logicalSessionID";
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
	  String queryString = request.getQueryString();
	  
	  if ( JSONUtil.isVerboseLoggingEnabledIncoming() )
	  {
	    StringBuilder sb = new StringBuilder( 256 );
	    
	    sb.append( "[Unified Acceptor] GET request" );
	    
	    if ( queryString == null )
	    {
	      sb.append( " (no query string)" );
	    }
	    
	    sb.append( ":\n    request URL: " ).append( request.getRequestURL() );
	    
	    if ( queryString != null )
	    {
	      sb.append( "\n    query string: " ).append( queryString );
	    }
	    
	    Cookie[] cookies = request.getCookies();
	    if ( cookies != null )
	    {
	      for ( Cookie cookie : cookies )
	      {
	        // cookie values may hold session identifiers, so only the names are logged
	        sb.append( "\n    cookie: " ).append( cookie.getName() );
	      }
	    }
	    
	    ShipsLog.out.asInfo( sb.toString() );
	  }
	  
		Map<String, String> queryParamMap = AcceptorCommon.parseQueryString(queryString);
		String logicalSessionID = getLogicalSessionID(queryParamMap, request);
		AcceptorMode acceptorMode = getMode(queryParamMap);
		
		UnifiedAcceptorRequestWrapper wrapper = new UnifiedAcceptorRequestWrapper(request, logicalSessionID);
		RequestDispatcher requestDispatcher = request.getRequestDispatcher(acceptorMode.getURL());
		
		wrapper.setAttribute("UnifiedAcceptorRequest", "true");
		
		if ( acceptorMode.equals(AcceptorMode.resource) )
		{
		  /*
		   * the path info is passed on so that the resource servlet
		   * can locate the requested static resource.
		   */
			wrapper.setAttribute("resourcePath", request.getPathInfo());
     }
		//for HTTPS and HTTP mode
		else if ( acceptorMode.equals(AcceptorMode.secure) || acceptorMode.equals(AcceptorMode.http) ) 
		{
      /*
       * Copy forward the parameters and query string for the target servlet.
       */
			setPropertiesOnWrapper(request, wrapper);
		}
		//for file upload/download mode
		else if ( acceptorMode.equals(AcceptorMode.download) ) 
		{
		  setPropertiesOnWrapper(request, wrapper);
		  wrapper.setAttribute("gtxResource", request.getParameter( "gtxResource" ));
		  wrapper.setAttribute("gtxResourceRoot", request.getParameter( "gtxResourceRoot" ));
      wrapper.setAttribute("downloadAsAttachment", request.getParameter( "downloadAsAttachment" ));
      wrapper.setAttribute("cleanupAfterDownload", request.getParameter( "cleanupAfterDownload" ));
      wrapper.setAttribute("gtxResourceFileName", request.getParameter( "gtxResourceFileName" ));
		}
		
		wrapper.setParameter("window", getWindowDesignation(queryParamMap, request));
		
		try
		{
			requestDispatcher.forward(wrapper, response);

			wrapper.joinSession(); // join any wrapped sessions that are pending. This won't do anything if no session is involved.
		}
		catch ( ServletException e )
		{
		  throw new IOException( e.getMessage(), e );
		}
	}

	/** Finds the logicalSessionID: first from the query parameters, otherwise from the path info,
	 * with surrounding slashes, anything from "/window/" on and unsafe characters removed.
	 * @param queryParamMap the parsed query parameters
	 * @param request the request
	 * @return the logical session ID, or null if there is none
	 */
	private String getLogicalSessionID(Map<String, String> queryParamMap, HttpServletRequest request)
	{
		String logicalSessionID = queryParamMap.get(LOGICAL_SESSION_ID);
		if (logicalSessionID == null)
		{
			logicalSessionID = request.getPathInfo();
			if ( logicalSessionID != null )
			{
				//strip off surrounding slashes
				if ( StringUtils.startsWith(logicalSessionID, '/') )
				{
					logicalSessionID = logicalSessionID.substring(1);
				}
				if ( StringUtils.endsWith(logicalSessionID, '/') )
				{
					logicalSessionID = logicalSessionID.substring(0, logicalSessionID.length() - 1);
				}
				/* Strip off anything following /window/ */
				if ( logicalSessionID.indexOf("/window/") != -1)
				{
				  logicalSessionID = logicalSessionID.substring(0,logicalSessionID.indexOf("/window/"));
				}
				logicalSessionID = removeUnsafeCharacters(logicalSessionID);
			}
		}
		return logicalSessionID;
	}

	/** Finds the window ID: first from the query parameters, otherwise from the path info
	 * when it contains "/window/windowID". If nothing is available, "primaryWindow" is used.
	 * @param queryParamMap the parsed query parameters
	 * @param request the request
	 * @return the window ID
	 */
	private String getWindowDesignation(Map<String, String> queryParamMap, HttpServletRequest request)
	{
		String windowID = queryParamMap.get("window");
		if (windowID == null)
		{
			windowID = request.getPathInfo();
			if ( windowID != null)
			{
			  //the window ID is whatever follows the final "/"
				if ( windowID.indexOf("/window/") != -1)
				{
					windowID = windowID.substring( windowID.lastIndexOf("/") + 1, windowID.length());
				}
				else
				{
				  windowID = "primaryWindow";
				}
			}
		}
		if (windowID == null)
		{
			windowID = "primaryWindow";
		}
		return windowID;
	}

	
	/** Keeps only letters, digits and the characters in the configured URL white list */
	private String removeUnsafeCharacters(String logicalSessionID)
	{
		String urlWhiteList = SystemProperties.getValue( "webClient.security.urlWhiteList" );
		//Remove any extra "|" from the white list
		urlWhiteList = StringUtils.strip(urlWhiteList,'|');

		char[] logicalArray = logicalSessionID.toCharArray();
		StringBuffer newLogicalSessionID = new StringBuffer();
		for ( int i = 0; i < logicalArray.length; i++)
		{
			String charAsStr = logicalArray[i] + "";
			if  (Character.isLetterOrDigit(charAsStr.charAt(0)) || urlWhiteList.contains(charAsStr))
			{
				newLogicalSessionID.append(charAsStr);
			}
		}
		return newLogicalSessionID.toString();
	}
	
	/** Determines the mode of the acceptor.
	 * @param queryParamMap the parsed query parameters
	 * @return the acceptor mode
	 */
	private AcceptorMode getMode(Map<String, String> queryParamMap)
	{
		String mode = queryParamMap.get(MODE);
		if (mode == null)
		{ //if not specified, assume http
			mode = "http";
		}
		if ( "http".equalsIgnoreCase(mode) && SystemProperties.getInstance().getValueAsBoolean("webClient.security.securityOn") )
		{ //with security on, http requests go to the secure acceptor
			return AcceptorMode.secure;
		}
		else
		{
			return AcceptorMode.getAcceptorMode(mode);
		}
	}

	/** Sets the query string, parameters and attributes taken from the path info on the wrapper.
	 * @param request
	 * @param wrapper
	 */
	private void setPropertiesOnWrapper(HttpServletRequest request, UnifiedAcceptorRequestWrapper wrapper)	{
		String queryString = request.getQueryString();
		wrapper.setAttribute("UnifiedAcceptorQueryString", queryString == null ? "" : queryString);
	    ProcessAndParams processAndParams = new ProcessAndParams(request.getPathInfo());

    	wrapper.setQueryString(buildQueryString(processAndParams, queryString));

	    wrapper.setParameter("gtxInitialProcess", processAndParams.process);
	    wrapper.setParameter("UsingUnifiedAcceptor", "true");
	    processAndParams.setParameters(wrapper);
		if ( request.getHeader("x-original-request-uri") != null )
		{
		  wrapper.setAttribute("forwardedFrom", request.getHeader("x-original-request-uri") );
		}
		else
		{
	      wrapper.setAttribute("forwardedFrom", request.getRequestURI());			
		}
	}
	
	/** Build the query string for the request wrapper.
	 * Takes the parameters found in the path info, translates the named parameters into URL parameters, and adds
	 * the rest of the query string that was on the request.
	 * @param processAndParams the parts of the path info
	 * @param requestQueryString the query string that was sent on the request
	 * @return the translated query
	 */
	private String buildQueryString(ProcessAndParams processAndParams, String requestQueryString)
	{
	    // Build the query string for the wrapper that holds all the parameters that were specified in the path info
	    // as well as any other query string items sent in the request
	    if (processAndParams.process == null || processAndParams.process.length() == 0)	{
	    	return null;
	    }
	    String queryString = "gtxInitialProcess=" + processAndParams.process;
	    String pathInfoParamString = processAndParams.paramString;
	    queryString += pathInfoParamString;
	    if (requestQueryString != null && requestQueryString.length() > 0) {
	    	queryString += "&" + requestQueryString;
	    }
	    return queryString;
	  }

	/** Holds the result of splitting the path info into process and parameters parts */
	private static class ProcessAndParams
	{
		private String process; 		
		private String paramString;
		private final Map<String, String> paramMap = new HashMap<String, String>();

		private ProcessAndParams(String pathInfo)
		{
			//Split out the path into process and params
			process = pathInfo;
			String params = "";
			if (process != null)
			{
				// The first element is "/process_name", where "process_name" is the name of the process to run.
				// The leading "/" is stripped off. Results are placed in process, "process_name".
				int endIndex = pathInfo.indexOf('/',1);
				if (endIndex == -1) {
					endIndex = pathInfo.length();
				}
				process = pathInfo.substring(1,endIndex);

				// The rest may be in the form "/param_name-1/param_value-1/param_name-2/param_value-2...",
				// where "param_name-1" is the name of a parameter, "param_value-1" is the value of that
				// parameter, and so on.
				if (endIndex + 1 < pathInfo.length())
				{
					params = pathInfo.substring(endIndex + 1);
				}
			}
			buildMapAndParamString(params);
		}
		
		public void setParameters(UnifiedAcceptorRequestWrapper request)
		{
			//now set these parameters into the request
			Set<String> keySet = paramMap.keySet();
			Iterator iter = keySet.iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				String value = paramMap.get(key);
				request.setParameter(key, value);
			}
		}

		private void buildMapAndParamString(String pathInfo) {
		    // Build the query string for the wrapper that holds all the parameters that were specified in the path info
			paramString = "";
			StringTokenizer tokenizer = new StringTokenizer(pathInfo, "/");
			//iterate through the tokens.  They should coincide with <"param name", "param value"> pairs
			boolean name = true;
			boolean furtherTokens = false;
			String nameString = null;
			boolean skip = false;
			while (tokenizer.hasMoreElements()) {		    		
				//a name always comes first. If this is a kill session, skip it and its value.
				String stringVal = (String) tokenizer.nextElement();
				if (name)
				{
					skip = stringVal.equalsIgnoreCase("killSession");
					if (!skip) {
						if (furtherTokens)
						{ //if there are further token pairs then add in the ampersand.
							paramString += "&";							
						}
						nameString = stringVal;
						paramString += stringVal;
						paramString += "=";						
					}
				}
				else if (!skip)
				{
					paramString += stringVal;
					furtherTokens = tokenizer.hasMoreElements();
					paramMap.put(nameString, stringVal);
					nameString = null;					
				}
				name = !name; //switch names/values each time around
			}
		    if ( nameString != null )
		    {
		      // a trailing name without a value gets an empty value
		      paramMap.put( nameString, "" );
		    }
			//prefix with "&" so the string can be appended to the process parameter
			if (paramString.length() > 0)
			{
				paramString = "&" + paramString; 
			}
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
	  doGet(request, response);
	}
}
