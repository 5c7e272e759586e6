/*
 * Answers GET requests for session resources. It needs an HTTP session and a controller stored in
 * it, derives a repository address and an optional extension from the request path, and asks the
 * controller's client controller for a data holder. The holder's status becomes a 404, a 304 or a
 * 200 with the body, and grammar resources are rewritten per platform and session before sending.
 * A missing session or controller gives 403, a controller exception gives 500, and a missing path
 * gives a static HTML page.
 */
package com.norlabex.services.resourceService;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.DataHolder;
import com.norlabex.httpClient.common.ClientAbortConstants;
import com.norlabex.httpClient.utils.grammars.VoiceGrammarFilter;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Serves up the resources for a specific session.
 * <p> 
 * <b>Purpose</b>: retrieve resources such as grammars and images through the session's controller.
 * </p>
 * 
 * <b>Format</b>: format of request is "&lt;managed object reference&gt;/&lt;file extension&gt;", for example:
 * <pre>[someuser@somehost]home.js</pre>
 * 
 */
public class ResourceServlet extends HttpServlet	
{

	private static final long	serialVersionUID	= 6570343993608361221L;

	/**
	 * Drops the last slash-separated segment, so "/obj/home.js" becomes "/obj". A path with no
	 * slash, or with only a leading slash such as "/home", comes back unchanged.
	 */
	protected String getRepositoryAddress(String pathInfo)
	{
		// remove extension from request...
		int lastSlashIndex = pathInfo.lastIndexOf(Character.valueOf('/').charValue());
		
		if ((lastSlashIndex == -1) || (lastSlashIndex == 0))
			return pathInfo;
		else 
			return pathInfo.substring(0, lastSlashIndex);			
	}
	
	/**
	 * Returns the text after the last dot, or null when there is no dot, the dot ends the string,
	 * or a ']' follows the dot. For example "/obj/home.js" gives "js", while
	 * "/ARG.GRAPHICS.AREAS/IMAGE[1]" gives null because ']' comes after its last dot.
	 */
	protected String extractExtension(String address)
	{
		String extension = null;
		int dotIndex = address.lastIndexOf(".");
		
		if ((dotIndex != - 1) && (dotIndex != address.length() - 1))
		{
			if (isDynamicImageURL(address, dotIndex))
				extension = address.substring(dotIndex + 1);
		}
		
		return extension;
	}
	
	/**
	 * True when no ']' appears after the given dot; lastIndexOf returns -1 when there is no ']',
	 * which is below any dot index.
	 */
	private boolean isDynamicImageURL(String address, int dotIndex)
	{
		// opt image parameters appear after opt prefs - "/ARG.GRAPHICS.AREAS/IMAGE[1]"
		return address.lastIndexOf("]") < dotIndex;
	}

	/**
	 * <p>Resolves the requested resource through the session's controller and
	 * writes it to the response, or answers with the matching status code.</p>
     *
	 * @param request as 	{HttpServletRequest}
	 * @param response  as	{HttpServletResponse}
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
            
		HttpSession session = request.getSession(false); 
		if (session == null)
		{
			sendForbidden(response, "No Session");
			
			log("ResourceServlet[" + request.hashCode() + "]: processed request from [" + request.getRemoteAddr() +
				"] with Forbidden response, no session");				
			return;
		}
		
		String path;
		// Whether this attribute is present decides if the path comes from the URL path info or
		// from the "resourcePath" request attribute.
		Object attr = session.getAttribute("LogicalSessionID");
		if (attr == null)
		{
			// Dialog URL/GET Workspace request
			path = request.getPathInfo();
		}
		else
			// bootstrapper HTML page URL/GET: path is passed as a request attribute
			path = (String)request.getAttribute("resourcePath");;

		if (path == null)
		{
			writeDefaultPage(response);
			
			log("ResourceServlet[" + request.hashCode() + "]: processed request from [" + request.getRemoteAddr() +
				"] with default response page");				
			return;
		}
		
		String extension = extractExtension(path);
		
		// The address loses its last segment only when an extension was found; otherwise the whole
		// path is the address.
		String address = ((extension == null) ? path : getRepositoryAddress(path));

		log("ResourceServlet[" + request.hashCode() + "]: processing request from  [" + request.getRemoteAddr() + "] for session [" 
	    		+ session.getId() + "] with address [" + path + "]");
		IUniversalController controller = (IUniversalController)session.getAttribute("controller");
		if (controller == null)
		{
			sendForbidden(response, "No Controller for " + path);
			
			log("ResourceServlet[" + request.hashCode() + "]: processed request for session [" + session.getId() + 
				"], returned Forbidden response, no controller");				
			return;
		}		

	    // The servlet API returns -1 when this header is absent; the value is passed to the
	    // controller, whose status 2 is answered below with 304.
	    long timestamp = request.getDateHeader("if-modified-since");
		
		// send it up to controller to acquire data...
		DataHolder holder;
		ISessionState sessionState;
		try
		{
			holder = controller.getClientController().getDataHolder(address, timestamp, extension);
			
			// Session state is used only for grammar filtering in sendResource.
			sessionState = (ISessionState)session.getAttribute("SessionState");
		}
		catch (ClientControllerException e)
		{
			log("ClientControllerException during getDataHolder for " + address, e);
			response.setStatus (500);
			
			log("ResourceServlet[" + request.hashCode() + "]: processed request for session [" + session.getId() + "] with internal server error");				 
			return;
		}
		
		String responseLogStatusString = "Okay";	
		// A null holder and status 1 both become 404, status 2 becomes 304 with fresh cache
		// headers, and any other status sends the body.
		if ((holder == null) || (holder.getStatus() == 1))
		{
			response.setStatus (404);	// file not found	
			responseLogStatusString = "Not found";
		}
		else if (holder.getStatus() == 2)
		{
			setCacheValidationHeaders(response);
			response.setStatus (304);	// not modified	
			responseLogStatusString = "Not modified";
		}
		else
			sendResource(response, holder, sessionState);
		
		log("ResourceServlet[" + request.hashCode() + "]: processed request for session [" + session.getId() + 
			"] with status [" + responseLogStatusString + "]");				

   }

	private void writeDefaultPage(HttpServletResponse response) throws IOException
	{
		StringBuilder sb = new StringBuilder(256);
		
		sb.append ("<html><head><title>cPP Resource Service</title><link rel=\"stylesheet\" href=\"/cpp/css/styles.css\"/></head>");
		sb.append ("<body><h1>GT-X7 Resource Service</h1> cPP Resource Service is running.</body>");
		sb.append ("</html>");		
		
		ServletOutputStream outputStream = response.getOutputStream();
		outputStream.print(sb.toString());
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * Logs the message and sets 403 without writing a body.
	 */
	private void sendForbidden(HttpServletResponse response, String message)
	{
		log(message);				
		response.setStatus (HttpServletResponse.SC_FORBIDDEN);	// forbidden	
	}
	
	private long getCacheTimeout()
	{
		int days = SystemProperties.getInstance().getValueAsInt("resourceService.caching.days");
		int hours = SystemProperties.getInstance().getValueAsInt("resourceService.caching.hours");
		int minutes = SystemProperties.getInstance().getValueAsInt("resourceService.caching.minutes"); 
		
		// Sums the configured parts in seconds; for example, 1 day, 2 hours and 30 minutes give
		// 86400 + 7200 + 1800 = 95400. The products are computed in int before widening, and a
		// negative total is clamped to 0.
		long total = (days * 86400) + (hours * 3600) + (minutes * 60);
		
		if (total < 0)
			total = 0;
		
		return total;
	}

	private void setCacheValidationHeaders(HttpServletResponse response)
	{
		long cacheTimeout = getCacheTimeout();
		
		response.setHeader ("Cache-Control", "max-age=" + cacheTimeout + ", must-revalidate"); 
	}

	private void sendResource(HttpServletResponse response, DataHolder holder, ISessionState sessionState)
	{
		// The holder's content type serves as a file extension, both for reading the bytes and for
		// building the image MIME type.
		String extension = holder.getContentType();
		byte [] bytes = holder.getBinaryData (extension);
		
		// Filtering happens before the length header is set, so Content-Length matches the
		// filtered bytes.
		if (holder.isGrammar())
			// tailor grammar with platform and session state
			bytes = filterGrammarData(bytes, sessionState);
		
		try
		{
			response.setStatus (200);
			response.setContentLength (bytes.length);
			response.setContentType (getMimeTypeForExtension(extension));
			response.setDateHeader("Last-Modified", holder.getTimestamp());
			
			if (holder.isSecure())
			{
				// keep the browser from caching secure information
				response.setHeader ("Cache-Control", "no-cache, must-revalidate");
			}
			else
				setCacheValidationHeaders(response);

			response.getOutputStream().write (bytes);
			response.getOutputStream().flush();
			response.getOutputStream().close();
		}
		catch (IOException e)
		{
			// Write failures whose text the client-abort check accepts are dropped silently; all
			// others are logged.
			if (!ClientAbortConstants.canIgnoreException(e.toString()))
				log ("IOException during sendResource", e);
		}
	}
	
	private byte[] filterGrammarData(byte[] bytes, ISessionState sessionState)
	{
		Platform platform = sessionState.getConnectingAgent().getPlatform();
		String sessionID = sessionState.getSessionID();
		VoiceGrammarFilter filter = new VoiceGrammarFilter(platform, sessionID);
		return filter.filterGrammar(bytes);
	}
	
	/**
	 * Always prefixes "image/", so extension "png" yields "image/png" whatever kind of resource
	 * was fetched.
	 */
	private String getMimeTypeForExtension (String extension)
	{
		String type = "image/";
		type += extension;
		return type;
	}	
	
}
