package com.norlabex.servlets.uploadService.audioUploadService;

import com.norlabex.common.channel.http.MultipartRequest;
import com.norlabex.common.channel.http.Part;
import com.norlabex.common.channel.http.RequestParsingException;
import com.norlabex.servlets.uploadService.UploadServlet;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

/**
 * Servlet for handling audio uploads.
 *
 */
public class AudioUploadServlet extends UploadServlet {

    /**
     * Constant for the serial version UID.
     */
    private static final long serialVersionUID = 1662732697235491064L;

    private File storageDirectory;

    /**
     * The maximum size in bytes allowed for a file.
     */
    private static long max_file_size = 0;

    /**
     * Default Constructor
     */
    public AudioUploadServlet() {
        super();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
        String property ;
        supported.add("multipart/form-data");

        max_file_size = (1024 * 1024 * 10);
        
        property = "http.audioupload.storagelocation";
        this.storageDirectory = new File( SystemProperties.getInstance().getValue(property));
    }

    /**
     * Returns the stored recording to the client.
     * 
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        String filename = request.getParameter("messageID");
        File audio = new File(this.storageDirectory, filename + ".wav");
        if (isInStorageDirectory(audio) && audio.exists()) {
            try {
                response.setContentType("application/octet-stream");
                response.setHeader("Cache-Control", "no-cache");
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Expires", "0"); 

                ServletOutputStream out = response.getOutputStream();
                try {
                    FileInputStream in = new FileInputStream(audio);
                    try {
                        int i;
                        while ((i = in.read()) != -1) {
                            out.write(i);
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                log("An error occurred whilst returning the file to a client");
            }
        } else {
            log("404 - file not found");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * @param request
     *            the <code>HttpServletRequest</code>
     * @param response
     *            the <code>HttpServletResponse</code>
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        log("Received a POST from [" + request.getRemoteHost() + "]. Processing...");

        // 0. Validation
        if (request.getContentLength() > max_file_size) {
            log("Failed to save file as it is larger than the maximum size allowed (" + max_file_size
                    + " bytes). Cannot process.");
            reply(response, "Sorry, an error has occurred as your recording is too large to be saved.");
            return;
        }

        // 1. Sanity check
        if (request.getContentType() == null) {
            log("Failed to find a supported 'Content-Type': [" + request.getContentType() + "]! Cannot process.");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }

        // 2. Now run the check for the header
        if (request.getContentType().indexOf("multipart/form-data") < 0) {
            log("Failed to find 'Content-Type' header! Cannot process.");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }

        // 3. Check there is a boundary value in the Content-Type header
        String boundary = getBoundaryValue(request.getContentType());
        if (boundary == null) {
            log("Failed to find 'boundary' value! Cannot process.");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }

        log("content length = " + request.getContentLength());

        // 3. Read the body of the incoming request.
        String body = extractContentsBody(request);
        if (body == null) {
            log("Failed to extract body! Cannot process.");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }

        // 4. Create a new instance of our MultipartRequest class and
        // pass to it the body and the String boundary.
        log("Received Multipart Request. Processing...");
        MultipartRequest mr = null;
        try {
        	mr = new MultipartRequest(body.getBytes("ISO8859-1"), boundary);
        } catch (RequestParsingException rpe) {
            log("COULD NOT HANDLE REQUEST - \n" + rpe.getMessage());
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }

        // 5. Get the name of the field that the audio stream comes from,
        // given in the part labelled "fieldName"
        Part fieldNamePart = mr.getPart("fieldName");
        if (fieldNamePart == null) {
            log("Failed to find 'fieldName' part! Cannot process.");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }
        String fieldName = fieldNamePart.getValue().trim();

        // 6. Get the audio stream.
        String saveLocation = getUniqueFilename();
        Part audioPart = mr.getPart(fieldName);
        if (audioPart == null) {
            log("Failed to find audio part [" + fieldName + "]! Cannot process.");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }
        String audio = audioPart.getValue();
        try {
        	if(audioPart.getContentType().equals("audio/x-wav")) {
        		// The audio data is base64 encoded.
        		byte[] data = Base64.decodeBase64(audio.getBytes());
        		if(data != null) {
        			audio = new String(data, "ISO8859-1");
        		}
        	}
        	FileOutputStream fos = new FileOutputStream(new File(this.storageDirectory, saveLocation + ".wav"));
            try {
                OutputStreamWriter osw =  new OutputStreamWriter(fos, "ISO8859-1");
                osw.write(audio, 0, audio.length());
                osw.flush();
                osw.close();
            } finally {
                fos.close();
            }
            log("Saved file [" + saveLocation + "]");
        } catch (Exception e) {
            log("Failed to save file [" + saveLocation + "]");
            reply(response, "Sorry, an error has occurred whilst processing your recording.");
            return;
        }
        
        // Get gtxreserved actionstring
        Part actionStringPart = mr.getPart("gtxReserved_actionString");
        String actionString = actionStringPart.getValue().trim();
                
        // 7. Get internal field names
        Part namelistListPart = mr.getPart("onChangeNamelistList");
        String namelistList = namelistListPart.getValue().trim();
        String[] names = namelistList.split(" ");
        
        // 8. CREATE redirection URL, including the field called [fieldName]
        StringBuilder url = new StringBuilder(64);
        url.append("/GTConnect/HttpAcceptor/?");
        url.append("gtxReserved_actionString=").append(actionString).append("&")
                .append(fieldName).append("=").append(saveLocation);

        // 9. ADD METADATA
        for (int i = 0; i < names.length; i++) {
            try {
                if (!names[i].equals(fieldName)) {
                    Part part = mr.getPart(names[i]);
                    if (part != null) {
                        url.append("&").append(names[i]).append("=");
                        url.append(URLEncoder.encode(part.getValue().trim(), "UTF-8"));
                    }
                }
            } catch (Exception e) {}
        }

        // 10. Send output to client
        response.sendRedirect(url.toString());
    }

    /**
     * Checks that the given file lies within the storage directory.
     * @param file the file to check
     * @return true if the file is inside the storage directory
     */
    private boolean isInStorageDirectory(File file) {
        try {
            String base = this.storageDirectory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a unique filename to store the audio
     * @return the filename
     */
	private String getUniqueFilename() {
		
		Date now;
        Random random = new Random();
        now = new Date();
		return now.getTime() + "_" + random.nextInt();
	}
	
	/**
	 * Send a message back to the user in VXML format
	 * @param response the HttpServletResponse object.
	 * @param message the message to send to the user
	 * @throws IOException
	 */
	private void reply(HttpServletResponse response, String message) throws IOException {
        response.setContentType("text/vxml");
        PrintWriter out = response.getWriter();
        out.println(getReplyWithMessage(message));
        out.flush();
        out.close();
    }
	
	private String getReplyWithMessage(String message) {
    	StringBuilder str = new StringBuilder(128);
    	str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	str.append("<vxml xmlns=\"http://www.w3.org/2001/vxml\" version=\"1.0\">\n");
    	str.append("    <form>\n");
    	str.append("        <block>").append(message).append("</block>\n");
    	str.append("    </form>\n");
    	str.append("</vxml>");
    	
    	return str.toString();
    }
}
