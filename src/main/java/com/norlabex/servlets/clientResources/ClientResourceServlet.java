package com.norlabex.servlets.clientResources;

import com.norlabex.common.util.DecimalFormatUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.utils.HttpTrafficCalculator;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
ClientResourceServlet is the Servlet used within the Core to deploy the 
images and HTML files for the Web Client. It takes the mapping of the 
file paths, caches the data, compresses the data, deploys it, checks headers.
*/
public class ClientResourceServlet extends HttpServlet 
{
	private final static long serialVersionUID = -345620511734861251L;
	protected ClientResourceConfig clientResourceConfig = null;
	private final String TRAFFIC_PREFIX = "ClientResourceServlet Traffic: ";
	
	@Override
	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
		clientResourceConfig = new ClientResourceConfig();
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		boolean isTrafficLoggingEnabled = HttpTrafficCalculator.getIsLoggingEnabled();
		
		if (isTrafficLoggingEnabled)
		{
			long bytesReceived = (HttpTrafficCalculator.getRequestURLSize(request) + HttpTrafficCalculator.getRequestHeaderSize(request));
			ShipsLog.kernel.asInfo(TRAFFIC_PREFIX + DecimalFormatUtil.formatWithThousandsSeparator(bytesReceived) + " bytes received.");
		}
		
		long bytesSent = serviceImpl(request, response);
		
		if (isTrafficLoggingEnabled)
		{
			ShipsLog.kernel.asInfo(TRAFFIC_PREFIX + DecimalFormatUtil.formatWithThousandsSeparator(bytesSent) + " bytes sent.");
		}		
	}
	
	/**
	Process the HTTP request for the file that was requested in the path
	
	@param request HTTP Servlet Request
	@param response HTTP Servlet Response
	@return number of bytes sent downstream
	 
	@throws IOException
	*/
	protected long serviceImpl(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		long bytesSent = 0;
		String resource = getResource(request.getPathInfo());
		ClientResource clientResource = clientResourceConfig.getClientResource(resource);
		if (clientResource != null)
		{
			String eTag = request.getHeader("If-None-Match");
			long modifiedDate = request.getDateHeader("If-Modified-Since");
			if ((eTag != null && eTag.equals(clientResource.getETag())) ||
				(modifiedDate != -1 && modifiedDate == clientResource.getLastModified()))
			{
				//Send Not Modified
				bytesSent += HttpTrafficCalculator.setResponseDateHeader(response, "Expires", clientResourceConfig.getExpiryDate());
				bytesSent += HttpTrafficCalculator.setResponseHeader(response, "ETag", clientResource.getETag());
				bytesSent += HttpTrafficCalculator.setResponseStatus (response, HttpServletResponse.SC_NOT_MODIFIED);
			}
			else
			{
				if (allowCompression(request) && clientResource.isCompressed())
				{
					// If the client support gzip and we have the compressed data cached, send it.
					bytesSent = sendCompressed(response, clientResourceConfig, clientResource);
				}
				else
				{
					//Send uncompressed data
					bytesSent = send(response, clientResourceConfig, clientResource);
				}				
			} 
		}
		else
		{
			//Send Not Found 404
			bytesSent = HttpTrafficCalculator.sendError (response, HttpServletResponse.SC_NOT_FOUND);
		}
		return bytesSent;
	}
	
	protected String getResource(String pathInfo)
	{
		return pathInfo;
	}
	
	/**
	If we have enabled global compression
	and the browser tells us in the HTTP headers
	then we can send compressed data to the browser.
	
	However this is only feasible if the compressed data
	has been cached. 

	@return true if the resource is allowed to be sent compressed
	*/
	protected boolean allowCompression(HttpServletRequest request)
	{
		if(clientResourceConfig.isGlobalCompression())
		{
		    String enc = request.getHeader("Accept-Encoding");
		    if (enc != null && enc.indexOf("gzip") >= 0) 
		    {
		    	return true;
		    }
		}
	    return false;
	}

	protected static long sendFile(HttpServletResponse response, ClientResourceConfig clientResourceConfig, ClientResource clientResource, File file) throws IOException
	{		
		long headerBytes = HttpTrafficCalculator.setResponseHeader(response, "Content-Type", clientResource.getMimeType());
		headerBytes += HttpTrafficCalculator.setResponseHeader(response, "Content-Length", String.valueOf(file.length()));
		headerBytes += HttpTrafficCalculator.setResponseDateHeader(response, "Last-Modified", clientResource.getLastModified());
		headerBytes += HttpTrafficCalculator.setResponseDateHeader(response, "Expires", clientResourceConfig.getExpiryDate());
		headerBytes += HttpTrafficCalculator.setResponseHeader(response, "ETag", clientResource.getETag());
		return headerBytes + ClientResourceUtil.sendFile(response, file);
	}
	
	/**
	 * @return number of bytes sent downstream
	 */
	protected static long send(HttpServletResponse response, ClientResourceConfig clientResourceConfig, ClientResource clientResource) throws IOException
	{
		return sendFile(response, clientResourceConfig, clientResource, clientResource.getCacheFile());
	}
	
	/**
	 * @return number of bytes sent downstream
	 */
	protected static long sendCompressed(HttpServletResponse response, ClientResourceConfig clientResourceConfig, ClientResource clientResource) throws IOException
	{
		long headerBytes = HttpTrafficCalculator.setResponseHeader(response, "Content-Encoding", "gzip");
		return headerBytes + sendFile(response, clientResourceConfig, clientResource, clientResource.getCacheCompressedFile());
	}
}
