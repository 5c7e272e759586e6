package com.norlabex.httpClient.utils;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;

public class ImageFormatter extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Write out an image in a data stream built up from post data.
     * 
     * @param request
     *            The servlet request.
     * @param response
     *            The servlet response.
     * @throws IOException
     *             if the request for the object encounters an IO problem
     */
    public void doPost(final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        /* Handle images */
        response.addHeader("Content-type", "image/png");
        // Without a name parameter the header filename becomes "null". Quotes, backslashes, CR and
        // LF are replaced by "_".
        String name = request.getParameter("name");
        if (name != null) {
            // keep the file name from breaking out of the quoted header value
            name = name.replaceAll("[\"\\\\\\r\\n]", "_");
        }
        response.addHeader("Content-Disposition", "attachment; filename=\""
                + name + "\"");
        final String img = request.getParameter("imgdata");
        if (img == null) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // imgdata is read as Base64 text, and the decoded bytes are written unchanged after the
        // image/png header.
        response.getOutputStream().write(Base64.decodeBase64(img.getBytes()));
    }
}
