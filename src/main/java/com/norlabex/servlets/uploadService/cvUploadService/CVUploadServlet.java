package com.norlabex.servlets.uploadService.cvUploadService;

import com.norlabex.common.channel.http.MultipartRequest;
import com.norlabex.common.channel.http.Part;
import com.norlabex.common.channel.http.RequestParsingException;
import com.norlabex.servlets.uploadService.UploadServlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for handling CV submissions from the web.
 *
 */
public class CVUploadServlet extends UploadServlet {

    /**
     * Constant for the serial version UID.
     */
    private static final long serialVersionUID = 8230755110743107974L;
    
    /**
     * A <code>String</code> containing the unique <code>ServletConfig</code>
     * parameter for storing the supported file extensions.
     * Format of the <code>ServletConfig</code> parameter containing the
     * extensions: ext1 ext2 extn, eg:ppt doc txt, where ext1 =
     * ppt, ext2 = doc, extn = txt
     */
    private static final String INIT_PARAM_EXTENSIONS = "extensions";

    /**
     * A <code>String</code> containing the unique <code>ServletConfig</code>
     * parameter for storing the path of the directory for saving the files.
     */
    private static final String INIT_PARAM_SAVE_DIR = "com.norlabex.UploadDir";

    /**
     * The <code>ServletConfig</code> parameter for the maximum size in bytes
     * allowed for a file.
     */
    private static final String INIT_PARAM_MAX_FILE_SIZE = "com.norlabex.MaxFileSize";
    private static long max_file_size = 0;

    /**
     * Constants for specifying the EMail attributes.
     */
    private static final String INIT_PARAM_EMAIL_SMTP_SERVER = "com.norlabex.EmailSMTPServer";
    private static final String INIT_PARAM_EMAIL_RECIPIENT = "com.norlabex.EmailRecipient";
    private static final String INIT_PARAM_EMAIL_SUBJECT = "com.norlabex.EmailSubject";

    private static final List supportedext = new ArrayList();
    
    //
    // REDIRECT INFORMATION FILES.
    //
    private static final String FILE_SUCCESS             = "success.htm";
    private static final String FILE_LARGE               = "file_large.htm";
    private static final String FILE_SAVE_ERROR          = "file_save_error.htm";
    private static final String FILE_UNSUPPORTED         = "file_unsupported.htm";
    private static final String FILE_INTERNAL            = "error.htm";
    
    
    /**
     * Default Constructor
     */
    public CVUploadServlet() {
        super();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        supported.add("multipart/form-data");

        if (getServletConfig().getInitParameter(INIT_PARAM_EXTENSIONS) != null) {
            String supportedExtensions = getServletConfig().getInitParameter(INIT_PARAM_EXTENSIONS)
                    .toString();
            
            StringTokenizer tok = new StringTokenizer(supportedExtensions);
            while (tok.hasMoreTokens()) {
                supportedext.add("." + tok.nextToken());
            }
        }

        if (getServletConfig().getInitParameter(INIT_PARAM_MAX_FILE_SIZE) == null) {
            // 256k
            max_file_size = (1024 * 256);
        } else {
            max_file_size = Long.valueOf(getServletConfig().getInitParameter(INIT_PARAM_MAX_FILE_SIZE));
        }
    }

    /**
     * A simple HTML page presented when service initialises
     * 
     * @param bareRequest
     *            the <code>HttpServletRequest</code>
     * @param response
     *            the <code>HttpServletResponse</code>
     */
    public void doGet(HttpServletRequest bareRequest, HttpServletResponse response) throws IOException {
        response.setContentType("text/html");
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head><title>Multipart Receiver [ItIsWorking]</title>");
        out.println("<style>");
        out.println(" .GTX_TITLE { font-size:14pt; font-weight:bold; color:darkblue; } ");
        out.println(" .GTX_NAME  { font-size:9pt; font-style:normal; color:black; font-weight:bold } ");
        out.println(" .GTX_NAME2 { font-size:8pt; font-style:normal; color:black; font-weight:bold; font-family: Courier; } ");
        out.println(" .GTX_VALUE { font-size:9pt; font-style:italic; color:blue; } ");
        out.println("</style>");
        out.println("</head>");
        out.println("<body>");
        out.println("<table cellspacing=4 cellpadding=2 width=100%>");
        out.println("<tr><td>");
        out.println("<span class=GTX_TITLE>The Upload service has initialised. Double-check the required parameter values.</span>");

        // VALUES
        out.println("<hr>");
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");
        out.println("<span class=GTX_NAME><u>Supported submission types</u></span> <br>");
        for (int i = 0; i < supported.size(); i++) {
            out.println("<span class=GTX_VALUE>[" + supported.get(i) + "]</span>");
        }
        out.println("<p>");

        // VALUES
        out.println("<span class=GTX_NAME><u>Supported file extensions</u></span> <br>");
        for (int i = 0; i < supportedext.size(); i++) {
            out.println("<span class=GTX_VALUE>[" + supportedext.get(i) + "]</span>");
        }
        out.println("<p>");

        // FILES
        out.println("<span class=GTX_NAME><u>Files to redirect to</u></span><br>");
        out.println("<span class=GTX_NAME>Service error</span>: <span class=GTX_VALUE>[" + FILE_INTERNAL + "]</span> <br>");
        out.println("<span class=GTX_NAME>File too large</span>: <span class=GTX_VALUE>[" + FILE_LARGE + "]</span> <br>");
        out.println("<span class=GTX_NAME>Save error</span>: <span class=GTX_VALUE>[" + FILE_SAVE_ERROR + "]</span> <br>");
        out.println("<span class=GTX_NAME>Success</span>: <span class=GTX_VALUE>[" + FILE_SUCCESS + "]</span> <br>");
        out.println("<span class=GTX_NAME>Unsupported extension</span>: <span class=GTX_VALUE>["+ FILE_UNSUPPORTED + "]</span> <br>");
        out.println("</td></tr></table>");


        // VALUES
        out.println("<hr>");
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");
        out.println("<span class=GTX_NAME><u>Required uploading settings</u></span><br>");
        out.println("<span class=GTX_NAME2>"+ INIT_PARAM_SAVE_DIR + "</span>: <span class=GTX_VALUE>[" + getServletConfig().getInitParameter(INIT_PARAM_SAVE_DIR) + "]</span> <br>");

        // VALUES
        out.println("<p>");
        out.println("<span class=GTX_NAME><u>Optional uploading settings</u></span><br>");
        out.println("<span class=GTX_NAME2>" + INIT_PARAM_MAX_FILE_SIZE + "</span>: <span class=GTX_VALUE>[" + max_file_size + "] bytes</span> <br>");

        
        out.println("<p>");
        out.println("<span class=GTX_NAME><u>Required mail settings</u></span><br>");
        out.println("<span class=GTX_NAME2>" + INIT_PARAM_EMAIL_SMTP_SERVER + "</span>: <span class=GTX_VALUE>[" + getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SMTP_SERVER) + "]</span> <br>");
        out.println("<span class=GTX_NAME2>" + INIT_PARAM_EMAIL_RECIPIENT + "</span>: <span class=GTX_VALUE>[" + getServletConfig().getInitParameter(INIT_PARAM_EMAIL_RECIPIENT) + "]</span> <br>");
        out.println("<span class=GTX_NAME2>" + INIT_PARAM_EMAIL_SUBJECT + "</span>: <span class=GTX_VALUE>[" + getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SUBJECT) + "]</span> <br>");
        out.println("</td></tr></table>");

        // END
        out.println("</body></html>");
        out.flush();
        out.close();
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


        // 1. VALIDATION
        // Sanity Check
        if (request.getContentLength() > max_file_size) {
            reply(response, FILE_LARGE);
            return;
        }

        // 2. Sanity check
        if (request.getContentType() == null) {
            log("Failed to find a supported 'Content-Type': [" + request.getContentType() + "]! Cannot process.");
            reply(response, FILE_UNSUPPORTED);
            return;
        }

        // 3. Now run the check for the header
        if (request.getContentType().indexOf("multipart/form-data") < 0) {
            log("Failed to find 'Content-Type' header! Cannot process.");
            reply(response, FILE_INTERNAL);
            return;
        }

        // 4. Check there is a boundary value in the Content-Type header
        String boundary = getBoundaryValue(request.getContentType());
        if (boundary == null) {
            log("Failed to find 'boundary' value! Cannot process.");
            reply(response, FILE_INTERNAL);
            return;
        }

        log("content length = " + request.getContentLength());

        // 3. Read the body of the incoming request.
        String body = extractContentsBody(request);
        if (body == null) {
            log("Failed to extract body! Cannot process.");
            reply(response, FILE_INTERNAL);
            return;
        }

        // 4. Create a new instance of our MultipartRequest class and pass to it
        // the body and the String boundary.
        log("Received Multipart Request. Processing...");
        MultipartRequest mr = null;
        try {
            mr = new MultipartRequest(body.getBytes("ISO8859-1"), boundary);
        } catch (RequestParsingException rpe) {
            log("COULD NOT HANDLE REQUEST - \n" + rpe.getMessage());
            reply(response, FILE_INTERNAL);
            return;
        }

        
        
        // 5. PARTS INITIALISATION
        Part doc_part = mr.getPart("Document");
        Part ref_part = mr.getPart("Reference");
        Part name_part = mr.getPart("Name");

        if (doc_part == null || ref_part == null ) {
            log("Missing required form parameter!!!");
            reply(response, FILE_INTERNAL);
            return;
        }
        

        // 6. DOC ELEMENT: Obtain document to email
        String doc = doc_part.getValue();
        String docpath = doc_part.getDisposition().getFilename();
        String ref = ref_part.getValue();
        String name = null;

        if (name_part != null) {
            name = name_part.getValue();
        }

        // 7. LOG
        log("Name       : [" + name + "], "     +
        "Reference  : [" + ref + "], "          +
              "Doc path   : [" + docpath + "], " +
              "Doc length : [" + doc.length() + "]");

        // 8. FAIL
        if (ref == null) {
            reply(response, FILE_INTERNAL);
            return;
        }
        
        // 9. GET SAVE LOCATION
        String filename = null;
        try {
        	filename = createFilename(docpath, ref);
        } catch(RequestParsingException rpe) {
        	reply(response, FILE_UNSUPPORTED);
            return;
        }

        // 10. SAVE FILE
        try {
            log("Trying to save file [" + filename + "] ...");
            FileOutputStream fos = new FileOutputStream(new File(filename));
            try {
                OutputStreamWriter osw = new OutputStreamWriter(fos, "ISO8859-1");
                osw.write(doc, 0, doc.length());
                osw.flush(); osw.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            log("Failed to save file [" + docpath + "]");
            reply(response, FILE_SAVE_ERROR);
            return;
        }

        // 11. SUCCEEDED - set return message
        log("Finished processing Multipart Request...");
        log("Saved file["+docpath+"] to ["+filename+"]");
        reply(response, FILE_SUCCESS);

        // 12. BUILD EMAIL BODY
        String messageText = "";
        messageText += "This e-mail has been auto-generated by the www.company.example \n";
        messageText += "Web site infrastructure. It is being sent to you because you have been\n";
        messageText += "indicated as the correct party to receive such mail,     \n";
        messageText += "namely CVs which are part of job applications made       \n";
        messageText += "through the site. \n";
        messageText += " \n";
        messageText += "If you have been wrongly specified as the party to       \n";
        messageText += "receive such mail, please contact jobs@company.example.\n";
        messageText += "Please find the CV attached.\n";
        messageText += "\n";
        messageText += "Have a nice day,\n";
        messageText += "\n";
        messageText += "GT-X7\n";
        
        // 13. SEND EMAIL, only when the mail settings are all configured
        if (getServletConfig().getInitParameter(INIT_PARAM_EMAIL_RECIPIENT) != null
                && getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SUBJECT) != null
                && getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SMTP_SERVER) != null) {
            sendEmail(ref, getServletConfig().getInitParameter(INIT_PARAM_EMAIL_RECIPIENT),
                    getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SUBJECT), messageText, filename);
        }
    }

    /**
     * Gets the recipients from the <code>String recipients</code>
     * 
     * @param message
     *            the <code>MimeMessage</code>
     * @param recipients
     *            the recipients
     * @throws Exception
     */
    private void addRecipients(MimeMessage message, String recipients) throws Exception {
        StringTokenizer tokens = new StringTokenizer(recipients);

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(token));
        }
    }

    /**
     * Sends the CV by email to the recipient.
     * 
     * @param from
     *            the sending address
     * @param to
     *            the recipient's address
     * @param subject
     *            the subject line
     * @param text
     *            the email body
     * @param attachmentPath the path to the file that needs to be attached
     */
    private void sendEmail(String from, String to, String subject, String text, String attachmentPath) {
        try {
            Properties props = System.getProperties();
            if (getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SMTP_SERVER) != null) {
                props.put("mail.smtp.host", getServletConfig().getInitParameter(INIT_PARAM_EMAIL_SMTP_SERVER));
            }

            Session session = Session.getDefaultInstance(props, null);
            session.setDebug(true);

            MimeMessage message = new MimeMessage(session);

            message.setFrom(new InternetAddress(from));
            addRecipients(message, to);
            message.setSubject(subject);

            // Create the message part 
            BodyPart messageBodyPart = new MimeBodyPart();

            // Fill the message
            messageBodyPart.setText(text);
            
            // Create a multipart message
            Multipart multipart = new MimeMultipart();

            // Set text message part
            multipart.addBodyPart(messageBodyPart);

            // Part two is attachment
            messageBodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(attachmentPath);
            messageBodyPart.setDataHandler(new DataHandler(source));
            
            // CONSTRUCT FILE NAME from the name of the attached file
            messageBodyPart.setFileName(new File(attachmentPath).getName());
            multipart.addBodyPart(messageBodyPart);
            
            // Put parts in message
            message.setContent(multipart);
            
            // Send the message.
            Transport.send(message);
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    /**
     * Constructs the filename for saving the CV.
     * 
     * @param docpath
     *            the path to the CV on the client's machine
     * @param ref
     *            the person's reference
     * @return the filename by which the CV can be stored.
     * @throws RequestParsingException
     *             if the extension is missing or not supported
     */
    private String createFilename(String docpath, String ref)
    		throws RequestParsingException {
        
        // 1. Obtain base path, using an empty path if none is configured
        String basePath = getServletConfig().getInitParameter(INIT_PARAM_SAVE_DIR);
        if (basePath == null) {
            basePath = "";
        }

        // 2. append path separator if needed.
        if (basePath.length() > 0 && !basePath.endsWith(System.getProperty("file.separator"))) {
            basePath += System.getProperty("file.separator");
        }

        //
        // 3. CONSTRUCT FILENAME
        //
        StringBuilder filename = new StringBuilder(basePath);

        // 4. SUPPORTED EXTENSION VERIFICATION
        String ext = null;
        int idx = 0;

        // 5. Support unix[\n] and windows[\r] file formats.
        if (ref != null) {
            while (ref.endsWith("\n") || ref.endsWith("\r")) {
                ref = ref.substring(0, ref.length() - 1);
            }
        }

        // 6. Encode reference
        String encref = null;
        try {
            encref = URLEncoder.encode(ref, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        filename.append(encref);

        // 7. Extension recognition
        idx = docpath.lastIndexOf(".");
        if (idx != -1) {
            ext = docpath.substring(idx);
            // check extension against list of supported.
            if (!supportedext.contains(ext)) {
                log("The extension of [" + docpath + "] is not one that we know of!");
                throw new RequestParsingException("File type not accepted!");
            }
            // append extension to filename
            filename.append(ext);
            return filename.toString();
        } else {
            // no extension found..STOP.
            log("The extension of [" + docpath + "] could not be determined!");
            throw new RequestParsingException("File type not accepted!");
        }
    }

    /**
     * Serves the contents of one of the redirect information files to the
     * client.
     * @param response
     *            the <code>HttpServletResponse</code> for the client.
     * @param filename
     *            the path to the html file to serve to the client as a response
     */
    private void reply(HttpServletResponse response, String filename) throws IOException {
    	
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        String str = getServletContext().getRealPath(filename);
        BufferedReader br = new BufferedReader( new InputStreamReader( new FileInputStream(str) ));
        try {

        	for(String line = br.readLine(); line != null; line = br.readLine()) {
        		out.println(line);
        	}
            
        } finally {
            br.close();
        }
        
        
        out.flush();
        out.close();
    }
}
