package com.norlabex.httpClient.comms.secureuploader;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UploadTypeList;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.Credentials;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.httpClient.security.SecurityConfigsLoader;
import com.norlabex.httpClient.security.config.SecurityConfig;
import com.norlabex.httpClient.security.config.SecurityConfigs;
import com.norlabex.httpClient.security.config.SecurityProvider;
import com.norlabex.services.secureUploader.FileUploadException;
import com.norlabex.services.secureUploader.FileUploadStatusPoster;
import com.norlabex.services.secureUploader.IFileUploadStatusPoster;
import com.norlabex.services.secureUploader.UploadHandler;
import com.norlabex.services.secureUploader.UploadSource;
import com.norlabex.servlets.uploadService.AbstractFileUploadServlet;
import com.norlabex.servlets.uploadService.NotAuthorizedException;
import com.norlabex.servlets.uploadService.UploadContents;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;

/**
 * SecureUploader handles the upload of files from the client, by means of a servlet. It is designed to process file upload
 * requests from the GT-X webclient and process files according to their type. 
 */

public class SecureUploader extends AbstractFileUploadServlet {

	private static final long serialVersionUID = 6151853163617740157L;

	public static final String ASSOCIATED_PROCESS = "associatedProcess";
	public static final String UPLOAD_TYPE = "uploadType";
	public static final String REFERRING_URL_PARAM = "referringUrl";
	public static final String OCTET_STREAM_TYPE = "application/octet-stream";
	
	private transient SecurityConfigUtil securityConfigUtil;
	
	/**
	 * {@inheritDoc}
	 */
	public void init() throws ServletException {

		super.init();
		
		SecurityConfigs configs = SecurityConfigsLoader.loadSecurityConfigs();
		
		if (configs == null) {

			throw new ServletException("Unable to load web security configuration file");
		}
		
		this.securityConfigUtil = new SecurityConfigUtil(configs);
	}

	/**
	 * {@inheritDoc}
	 */
	protected String handleUpload(UploadContents contents, HttpServletRequest request, HttpServletResponse response) throws Exception  {

		IUniversalController controller = getUniversalController(request);
		
		IFileUploadStatusPoster statusPoster = new FileUploadStatusPoster(controller);
		
		UploadTypeList uploadTypeList = getUploadTypeList(controller);
		
		// This must follow getUniversalController: getUsername calls getSession(), which would
		// create a session, but a sessionless request has already been rejected above.
		String username = getUsername(request);
		
		// Like getUsername, this throws NotAuthorizedException when no associated process is
		// given, so the file checks below only run for authorised requests.
		ISecurityStore securityStore = getSecurityStore(request);
		
		String uploadTypeName = request.getParameter(UPLOAD_TYPE);
		
		// Only this check guards the empty case; with no file part the upload fails before the
		// get(0) below, after the session and authorisation checks above have already passed.
		if (contents.getFiles().size() == 0) {

			throw new FileUploadException(3);
		}

		// Only the first file is handled; any further files in the same request are ignored.
		FileItem uploadedFile = (FileItem) contents.getFiles().get(0);
		
		String formID = contents.getParameter("formId");
		String objectID = contents.getParameter("buttonId");
		UploadSource source = UploadSource.identifySource(formID, objectID);
		
		UploadHandler handler = new UploadHandler(statusPoster, uploadTypeList, username, securityStore, source);

		UploadHandler.UploadFile uploadFile = new UploadHandler.UploadFile(uploadedFile.getName(), uploadedFile.getInputStream(), 
				getContentType(uploadedFile), uploadedFile.getSize());
		
		handler.handleUpload(uploadTypeName, uploadFile);
			
		return uploadedFile.getName();
	}

	private String getContentType(FileItem fileItem) {
		
		// A missing or generic octet-stream type falls back to the container's MIME mapping for
		// the file name. If there is no mapping, the original value is returned, which may still
		// be null.
		if (fileItem.getContentType() == null || fileItem.getContentType().equals(OCTET_STREAM_TYPE)) {
			
			String possibleFileType = this.getServletContext().getMimeType(fileItem.getName());
			
		    if (possibleFileType != null) {
		    	return possibleFileType;
		    }
		}
		return fileItem.getContentType();
	}

	/**
	 * Returns the IUniversalController associated with the request. The Uploader can only be accessed by authorised Servlets who
	 * have a valid session.
	 * 
	 * @param request The request being processed.
	 * @return The controller being used by the request's user.
	 * @throws NotAuthorizedException If there is no valid session associated with this request.
	 */
	private IUniversalController getUniversalController(HttpServletRequest request) throws NotAuthorizedException {

		// getSession(false) avoids creating a session for an unauthenticated caller, so a
		// sessionless request fails here.
		HttpSession session = request.getSession(false);
		
		if (session == null) {
			
			throw new NotAuthorizedException("sessionless request - client is not authorized");
		}

		IUniversalController controller = (IUniversalController) session.getAttribute("controller");
		
		if (controller == null) {
			
			throw new NotAuthorizedException("Upload request not from a valid GT-X session");
		}
		
		return controller;
	}
	
	/**
	 * Retrieves the username from the Authorisations stored in the request's {@link HttpSession}. 
	 * 
	 * @param request The {@link HttpServletRequest} being processed.
	 * @return The username under which the Servlet will process the upload.
	 * @throws NotAuthorizedException If the request has no associated process, or there is no valid
	 * {@link Authorisations} stored in the session.
	 */
	private String getUsername(HttpServletRequest request) throws NotAuthorizedException {

		HttpSession session = request.getSession();
				
		String associatedProcess = getAssociatedProcess(request);
		
		if (associatedProcess == null) {
			
			throw new NotAuthorizedException("No associated process indicated by client");
		}
		
		Authorisations authorisations =  (Authorisations) session.getAttribute("Authorisations");

        // Credentials are read only after isAuthorised passes for this process, so getCredentials
        // is never reached for an unauthorised process.
        if (authorisations == null || !authorisations.isAuthorised(associatedProcess)){
        	
        	throw new NotAuthorizedException("File upload is forbidden from insecure connections (SecureHttpAcceptor is required). Please contact your system administrator.");	
        }
		      
		Credentials userCredentials = authorisations.getCredentials(associatedProcess);
		return userCredentials.getUsername();
	}

	/**
	 * Returns the associated process indicated by the client.
	 * @param request The request being processed.
	 * @return The name of the associated process.
	 */
	private String getAssociatedProcess(HttpServletRequest request) {
		String process = request.getParameter(ASSOCIATED_PROCESS);
		if (process != null) {
			// Only the text before the first slash is kept, e.g. "orders/submit" and "orders/a/b"
			// both become "orders".
			int slashIndex = process.indexOf("/");
			if (slashIndex != -1) {
				// process is really associated function - strip off function
				process = process.substring(0, slashIndex);
			}
		}
		return process;
	}

	/**
	 * Returns the ISecurityStore appropriate for the request type.
	 * 
	 * @param request The request being processed.
	 * @return An ISecurityStore configured for the associated process.
	 * @throws NotAuthorizedException If the request does not indicate an associated process.
	 */
	private ISecurityStore getSecurityStore(HttpServletRequest request) throws NotAuthorizedException {
		
		String associatedProcess = getAssociatedProcess(request);
		
		if (associatedProcess == null) {

			throw new NotAuthorizedException("No associated process indicated by client");
		}
		// The security config is looked up by the stripped process name, the same name used for
		// the authorisation check.
		SecurityConfig securityConfig = securityConfigUtil.getSecurityConfig(associatedProcess);
				
		SecurityProvider securityProvider = securityConfig.getSecurityProvider();

		return SecurityStoreFactory.createStore(securityProvider);
	}

	/**
	 * Returns the UploadTypeList for this application.
	 * @param controller The {@link IUniversalController} currently in use.
	 * @return The UploadTypeList for this application.
	 * @throws FileUploadException If the UploadTypeList definition cannot be found.
	 */
	private UploadTypeList getUploadTypeList(IUniversalController controller) throws FileUploadException {
		
		TypeDefinition uploadTypeList = null;
		// Any failure in the lookup and any result of another type are both reported as
		// FileUploadException(1).
		try {
			IClientController clientController = controller.getClientController();
            uploadTypeList = clientController.getTypeDefinition("Resources.Client.UploadTypeList");
		} catch (Exception e) {
			
			throw new FileUploadException(1);
		}
		// instanceof is also false for null, so a missing definition ends up here too.
		if (!(uploadTypeList instanceof UploadTypeList)) {
			
			throw new FileUploadException(1);
		}
		return (UploadTypeList)uploadTypeList;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void handleSuccess(String files, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		String referringUrl =  request.getParameter(REFERRING_URL_PARAM);
		
		// The client is redirected only to a URL on this server. A missing or foreign referringUrl
		// gets a plain 200 "SUCCESS" body instead.
		if (referringUrl == null || !isSameServerUrl(referringUrl, request)) {
						
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().write("SUCCESS");
			
		} else {
			
			response.sendRedirect(referringUrl);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected void handleError(HttpServletRequest request, HttpServletResponse response, int errorCode, String message) throws IOException, ServletException {
		
		// The status must be set before the body is written, or it may no longer take effect once
		// the response is committed.
		response.setStatus(errorCode);

		PrintWriter writer = response.getWriter();
		
		writer.write("<html><head><title>Secure Upload - Failed</title></head><body><h1>Secure upload failed</h1>");
		writer.write("<p>Your attempt to upload a file has failed.<br/>");
		
		writer.write("<br/> Reason: ");
		// The message goes into HTML text, so it is escaped before it is written.
		writer.write(escapeHtml(message));
		writer.write("</p>");
		
		String referringUrl =  request.getParameter(REFERRING_URL_PARAM);
		
		if (referringUrl != null && isSameServerUrl(referringUrl, request)) {

			writer.write("<p><a href=\"");
			// The URL sits inside a double-quoted href, so quotes are escaped along with the
			// markup characters.
			writer.write(escapeHtml(referringUrl));
			writer.write("\">Click here</a> to return to the referring page.</p>");
		}

		writer.write("</body></html>");
	}

	/**
	 * Returns true if the URL is relative to this server, or is an http(s) URL addressing the host of the request.
	 */
	private static boolean isSameServerUrl(String url, HttpServletRequest request) {
		URI uri;
		try {
			// Surrounding whitespace is trimmed before parsing; a URL that does not parse is
			// treated as foreign.
			uri = new URI(url.trim());
		} catch (URISyntaxException e) {
			return false;
		}
		// Opaque URIs such as "mailto:x" or "javascript:..." have no host to compare and are
		// rejected.
		if (uri.isOpaque()) {
			return false;
		}
		String scheme = uri.getScheme();
		// A scheme-less URL counts as local only without an authority, so "/page" passes but
		// "//other.host/page" does not.
		if (scheme == null) {
			return uri.getRawAuthority() == null;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = uri.getHost();
		// Only the host is compared, case-insensitively, with the request's server name; the port
		// is not checked.
		return host != null && host.equalsIgnoreCase(request.getServerName());
	}

	/**
	 * Escapes the characters that are significant in HTML text and attribute values.
	 */
	private static String escapeHtml(String text) {
		// A null input is passed through as null rather than becoming an empty string.
		if (text == null) {
			return null;
		}
		// The initial capacity is the input length; the builder grows when entities lengthen the
		// text.
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
