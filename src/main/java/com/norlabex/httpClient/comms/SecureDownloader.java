package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.Credentials;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.httpClient.security.config.HttpHeader;
import com.norlabex.httpClient.security.config.MimeHeaders;
import com.norlabex.httpClient.security.config.MimeType;
import com.norlabex.httpClient.security.config.SecureDownloadConfig;
import com.norlabex.httpClient.security.config.SecurityConfig;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet providing a secure way to download resources from the client tier.
 * <ul>
 * <li>The requested resource is given by the "gtxResource" parameter and is resolved against the URL in the
 * property "secureDownloader.resourceServerHostURL", or, when "gtxResourceRoot" is given, against the named
 * root in the property map "secureDownloader.resourceRootURLs".
 * <li>The session must exist and, when security is on, the initial process must be authorised.
 * <li>HTTP headers for the download can be set per file extension in the secure download configuration.
 * </ul>
 */
public class SecureDownloader extends AbstractSecureAcceptor
{
    private static final long serialVersionUID = -1509664190594153790L;
    private static final String RESOURCE_SERVER_HOST_URL_SP = "secureDownloader.resourceServerHostURL";
    private static final String RESOURCE_ROOT_URLS_SP = "secureDownloader.resourceRootURLs";
    private Map resourceRootURLs = null;

    private boolean isAuthorised(HttpServletRequest request, HttpSession session)
    {
        boolean securityOn = Boolean.valueOf(SystemProperties.getInstance().getValue("webClient.security.securityOn")).booleanValue();

        if (securityOn)
        {
            if (session == null || session.getAttribute("Authorisations") == null)
            {
                return false;
            }

            String initialProcess = SecurityConfigUtil.getInitialProcess(request);
            Authorisations authorisations = (Authorisations) session.getAttribute("Authorisations");
            if (!authorisations.isAuthorised(initialProcess))
            {
                ShipsLog.out.asError("[SecureDownloader] Process " + initialProcess + " not allowed to access secured context "
                    + "of SecurityProvider " + authorisations.getSecurityName(initialProcess));
                return false;
            }
        }
        return true;
    }

    private void logErrorAndSendDownloadErrorPage(HttpServletRequest request, HttpServletResponse response, String errorMessage)
    {
        StringBuffer requestURL = request.getRequestURL();
        String queryString = request.getQueryString();

        ShipsLog.out.asError("", "[Secure Downloader] " + errorMessage + "\n" + "    request URL: " + requestURL + "\n" + "    query string: "
                + queryString);
        sendDownloadErrorPage(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        //Validate session
        setNoCacheHeaders(response);
        HttpSession session = request.getSession(false);

        if (session == null)
        {
            logErrorAndSendDownloadErrorPage(request, response, "No session found");
            return;
        }

        //Validate acceptor security
        if (!isAuthorised(request, session))
        {
            logErrorAndSendDownloadErrorPage(request, response, "Not authorised");
            return;
        }

        //Compute the base secure resource URI
        //Supports two URI defintion ways:
        // - One direct way with a real URI of the file (gtxResource)
        // - One indirect way - with an added resource root specification (gtxResource and gtxResourceRoot) where the real 
        //   URI location is resolved at the server tier
        String rootName = request.getParameter("gtxResourceRoot");
        String resourceServerHostURI = getResourceServerHostURI(rootName);
        
        if (resourceServerHostURI == null)
        {
            logErrorAndSendDownloadErrorPage(request, response, "Can not determine server host URI");
            return;
        }

        //Get the requested resource
        String securedResource = null;
        String resourceParameter = request.getParameter("gtxResource");
        try
        {
        	if (resourceParameter != null)
        	{
        		securedResource = URLDecoder.decode(resourceParameter, "UTF-8");
        	}
        }
        catch (UnsupportedEncodingException e)
        {
        	ShipsLog.out.asDebug("Character encoding unsupported. The requested secured resource path will not be encoded.");
        }

        if (securedResource == null)
        {
            logErrorAndSendDownloadErrorPage(request, response, "Can not determine secured resource");
            return;
        }        
        if (containsParentReference(securedResource))
        {
            logErrorAndSendDownloadErrorPage(request, response, "path is not allowed to contain \"..\"");
            return;
        }

        //Get the extension
        int index = securedResource.lastIndexOf(".");
        if (index == -1)
        {
            logErrorAndSendDownloadErrorPage(request, response, "No extension specified for resource: " + securedResource);
            return;
        }

        //Get the secure download configuration
        SecurityConfig config = configsUtil.getSecurityConfig(request);
        SecureDownloadConfig sdconfig = config.getSecureDownloadConfig();

        //Compute the final resource URI location by redirecting the real location inside a secured folder
        String filename = securedResource.substring(0, index);
        String extension = securedResource.substring(index + 1);

        //If downloads are session secured, the resource name carries the session ID
        String url = resourceServerHostURI + securedResource;
        if (sdconfig.getSessionSecured())
        {
            url = resourceServerHostURI + filename + "_" + session.getId() + "." + extension;
        }

        //Log the access
        String initialProcess = SecurityConfigUtil.getInitialProcess(request);
        Authorisations authorisations = (Authorisations) session.getAttribute("Authorisations");
        Credentials credentials = authorisations == null ? null : authorisations.getCredentials(initialProcess);
        ShipsLog.out.asInfo("SecureDownloader: User " + (credentials == null ? "unknown" : credentials.getUsername()) + " is accessing: " + url);

        //Set the content headers in the HTTP response and send back the resource one page at a time
        try
        {
            //ADD THE CONTENT DISPOSITION HEADER FOR DOWNLOAD BUTTONS
            if (request.getParameter("downloadAsAttachment") != null)
            {
                response.addHeader("Content-Disposition", "attachment; filename=" + getFilenameFromRequest(request));
            }
            //ADD MIME-HEADERS NOT ALREADY SET
            setMimeHeaders(request, response, config, extension);

            URL srh = new URL(url);

            //Prepare a stream to read the binary data, remember the URL of the resource is securely defined
            URLConnection urlConnection = srh.openConnection();

            InputStream is = urlConnection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            OutputStream os = response.getOutputStream();
            int contentLength = urlConnection.getContentLength();
            if (contentLength >= 0)
            {
                response.setHeader("Content-Length", String.valueOf(contentLength));
            }
            int bytesRead = 0;

            try
            {
                byte[] buffer = new byte[4096]; //Allocate a buffer for reading chunks of bytes from the input file
                while ((bytesRead = bis.read(buffer)) > 0) //To read one page at a time (unknown file size)
                {
                    os.write(buffer, 0, bytesRead);
                }
            }
            finally
            {
                bis.close(); //Perform some clean up
                is.close();

                String cleanupAfterDownload = request.getParameter("cleanupAfterDownload");

                if (cleanupAfterDownload != null && cleanupAfterDownload.equals("true"))
                {
                    cleanupFile(srh);
                }
            }

            os.flush(); //Flush the response
        }
        catch (IOException io)
        {
            ShipsLog.out.asError("", "[Secure Downloader] IO exception during transmission of " + url);
            ShipsLog.out.asError(io);
            sendDownloadErrorPage(request, response);
        }
    }

    /**
     * Checks a resource path for ".." both as given and once more URL-decoded, since the resulting URL is
     * decoded again when it is opened or turned into a file.
     * @param path the decoded resource path
     * @return true if the path refers to a parent folder
     */
    private static boolean containsParentReference(String path)
    {
        if (path.contains(".."))
        {
            return true;
        }
        try
        {
            return URLDecoder.decode(path, "UTF-8").contains("..");
        }
        catch (UnsupportedEncodingException e)
        {
            return path.toLowerCase().contains("%2e");
        }
        catch (IllegalArgumentException e)
        {
            return path.toLowerCase().contains("%2e");
        }
    }

    private void cleanupFile(URL srh)
    {
        File tempFile;
        try
        {
            ShipsLog.out.asDebug("[SecureDownloader] Attempting to clean up file from " + srh.getPath());
            tempFile = new File(srh.toURI());    
        }
        catch(URISyntaxException e)
        {
            tempFile = new File(srh.getPath());
        }

        boolean deleted = false;

        if (tempFile.exists())
        {
            deleted = tempFile.delete();
        }

        if (deleted)
        {
            ShipsLog.out.asDebug("[SecureDownloader] Clean up was successful");
        }
        else
        {
            ShipsLog.out.asError("[SecureDownloader] Clean up was not successful - the file could not be deleted");
        }
    }

    private void setMimeHeaders(HttpServletRequest request, HttpServletResponse response, SecurityConfig config, String typeExtension)
    {
        SecureDownloadConfig sdconfig = config.getSecureDownloadConfig();
        String filename = getFilenameFromRequest(request);
        MimeHeaders headers = sdconfig.getHeaders();
        if (headers != null)
        {
            //Retrieve the proper MimeType
            for (int i = 0; i < headers.getNumberTypes(); i++)
            {
                MimeType mimeType = headers.getType(i);
                String aTypeExtension = mimeType.getTypeExtension();
                if (aTypeExtension == null)
                {
                    ShipsLog.out.asError("", "[SecureDownloader] Missing file extension in" + i + " MimeType declaration "
                        + "for security provider" + config.getName() + "Ignoring this MimeType..");
                    continue;
                }
                //Add the matching HTTP header iteratively
                if (aTypeExtension.equalsIgnoreCase(typeExtension))
                {
                    for (int j = 0; j < mimeType.getNumberTypeheaders(); j++)
                    {
                        HttpHeader header = mimeType.getTypeheader(j);
                        if (header.getName().equalsIgnoreCase("Content-Disposition") && !response.containsHeader("Content-Disposition"))
                        {
                            //Use inline unless the configured disposition asks for an attachment, and add the filename attribute
                            String headerValue = header.getValue();
                            headerValue = headerValue.toLowerCase();
                            if (headerValue.indexOf("attachment") != -1)
                            {
                                response.addHeader("Content-Disposition", "attachment; filename=" + filename);
                            }
                            else
                            {
                                response.addHeader("Content-Disposition", "inline; filename=" + filename);
                            }
                        }
                        else if (!response.containsHeader(header.getName())) //Don't add the header if it's already in the response
                        {
                            response.addHeader(header.getName(), header.getValue());
                        }
                    }
                    break;
                }
            }
        }
    }

    private String getFilenameFromRequest(HttpServletRequest request)
    {
        String requestURI = request.getRequestURI();
        
        String usingUnified = request.getParameter("UsingUnifiedAcceptor");
        if (usingUnified != null && usingUnified.equals("true"))
        {
        	requestURI = request.getParameter("gtxResourceFileName");
			try
			{
				requestURI = URLEncoder.encode(requestURI, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				ShipsLog.out.asDebug("Character encoding unsupported. The request URI will not be encoded. On some browsers this may cause some issues");
			}
        }

        //Remove the path before the filename
        int idx = requestURI.lastIndexOf("/");
        return requestURI.substring(idx + 1);
    }

    private void sendDownloadErrorPage(HttpServletRequest request, HttpServletResponse response)
    {
        configsUtil.getSecurityConfig(request);
        String errorPageURI = StandardPages.getSecureDownloadErrorPageUrl();
        sendPage(request, response, errorPageURI);
    }

    protected void setNoCacheHeaders(HttpServletResponse response)
    {
        //HTTP 1.1
        response.addHeader("Cache-Control", "max-age=5");
        response.addHeader("Cache-Control", "private");
    }

    private String getResourceRoot(String rootName)
    {
        if (resourceRootURLs == null)
        {
            resourceRootURLs = SystemProperties.getInstance().getPropertyMap(RESOURCE_ROOT_URLS_SP);
        }
        return (String) resourceRootURLs.get(rootName);
    }

    /**
     * if path starts with drive letter expected "file://" to be "file:///"
     * @param originalURL
     * @return the URL with "file:///" before a drive letter, otherwise the original URL
     */
    protected static String convertWindowsURL(String originalURL)
    {
        String lowerCase = originalURL.toLowerCase();
        if (lowerCase.substring(0, 7).equals("file://"))
        {
            if (Character.getType(lowerCase.charAt(7)) == 2 && lowerCase.charAt(8) == ':')
            {
                return "file:///" + originalURL.substring(7);
            }
        }
        return originalURL;
    }

    private String getResourceServerHostURI(String rootName)
    {
        String resourceServerHostURI = null;
        if (rootName == null)
        {
            resourceServerHostURI = SystemProperties.getInstance().getValue(RESOURCE_SERVER_HOST_URL_SP).toString();
        }
        else
        {
            //Get root url from map
            resourceServerHostURI = getResourceRoot(rootName);
        }
        if (resourceServerHostURI != null)
        {
            resourceServerHostURI = convertWindowsURL(resourceServerHostURI);
            resourceServerHostURI = SecurityConfigUtil.addTrailingSlash(resourceServerHostURI);
        }
        return resourceServerHostURI;
    }
}
