/*
 * Writes each uploaded file under the basePath init parameter and forwards to /CmsUpload.jsp with
 * the outcome. handleUpload takes the files in iteration order and pairs the nth one with the
 * request parameter "file<n>_location", or with the client's own file name when the useFileName
 * init parameter is "true". It checks that the resolved path stays inside basePath, writes the
 * file, and returns the saved names joined by commas. handleError and handleSuccess put a
 * URL-encoded message or file list into the forwarded query string.
 */
package com.norlabex.servlets.uploadService.cmsUploadService;

import com.norlabex.servlets.uploadService.AbstractFileUploadServlet;
import com.norlabex.servlets.uploadService.UploadContents;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

public class CmsFileUploadServlet extends AbstractFileUploadServlet {

    private static final long serialVersionUID = 230589384040847728L;

    @Override
    protected String handleUpload(UploadContents contents, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        Iterator fileIter = contents.getFiles().iterator();
        String files = "";
        int fileNum = 1;

        while (fileIter.hasNext()) {
            FileItem file = (FileItem) fileIter.next();
            // Numbering starts at 1, so the first file reads "file1_location".
            String filePathParam = "file" + fileNum + "_location";
            // The separator goes before every name except the first, giving e.g. "a.pdf, b.pdf".
            if (fileNum > 1)
                files += ", ";

            // The location parameter is required even when useFileName later replaces it.
            if (contents.getParameter(filePathParam) == null) {
                throw new Exception("Missing file path for file \"" + file.getName() + " (number "
                        + fileNum + ")");
            }

            String fileName = contents.getParameter(filePathParam);

            if (getServletConfig().getInitParameter("useFileName") != null
                    && getServletConfig().getInitParameter("useFileName").equals("true")) {

                // Strip any client-side directory (back slash or forward slash) from the name
                fileName = file.getName();
                if (fileName.indexOf(92) > -1 || fileName.indexOf(47) > -1) {
                    // Taking the later of the two last positions handles mixed separators, e.g.
                    // "C:\docs/cv.pdf" becomes "cv.pdf".
                    int index = Math.max(fileName.lastIndexOf(92), fileName.lastIndexOf(47));
                    fileName = fileName.substring(index + 1);
                }
            }

            // This is plain concatenation, so unless basePath ends with a separator the path falls
            // outside it and the check below rejects it.
            String filePath = getServletConfig().getInitParameter("basePath") + fileName;

            // Canonical paths resolve "..", so "../x" is rejected; throwing stops the loop but
            // leaves earlier files already written.
            if (!isInsideBase(new File(filePath))) {
                throw new Exception("Invalid file path for file \"" + file.getName() + "\" (number "
                        + fileNum + ")");
            }

            file.write(new File(filePath));
            files += fileName;
            fileNum++;
        }
        return files;
    }

    /**
     * Adding the separator stops a sibling such as "/base2" from matching "/base".
     */
    private boolean isInsideBase(File target) throws IOException {
        String base = new File(getServletConfig().getInitParameter("basePath")).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void handleError(HttpServletRequest request, HttpServletResponse response,
            int errorCode, String message) throws IOException, ServletException {
        // String.valueOf turns a null message into the text "null", so the encode call does not
        // fail.
        RequestDispatcher dispatcher = request
                .getRequestDispatcher("/CmsUpload.jsp?success=false&error="
                        + URLEncoder.encode(String.valueOf(message), "UTF-8"));
        dispatcher.forward(request, response);
    }

    @Override
    protected void handleSuccess(String files, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        RequestDispatcher dispatcher = request
                .getRequestDispatcher("/CmsUpload.jsp?success=true&files="
                        + URLEncoder.encode(files, "UTF-8"));
        dispatcher.forward(request, response);
    }
}
