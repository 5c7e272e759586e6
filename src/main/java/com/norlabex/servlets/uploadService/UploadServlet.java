package com.norlabex.servlets.uploadService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public abstract class UploadServlet extends HttpServlet {

  private static final long serialVersionUID = -6779605764477350271L;

  /**
   * The type for header "Content-Type" in a HTTP request header that
   * indicates to the servlet that we expect to use Multi-part Form Data.
   */
  protected final static String TYP_MULTIPART_FORM_DATA = "multipart/form-data";

  // List of supported media type
  protected static final List supported = new ArrayList();


  /**
   * Utility method to extract contents of specified request.
   *
   * @param req
   *          the request to extract content from.
   * @return a String that is a copy of the input stream received in the
   *         specified request
   * @throws IOException
   */
  protected String extractContentsBody(final HttpServletRequest req) throws IOException {
    ServletInputStream br = null;
    StringBuilder sb = new StringBuilder("");
    int contentlength = req.getContentLength();
    int readSize = 4096;
    if (contentlength > 0) {
      br = req.getInputStream();

      byte[] buf = new byte[readSize];
      int count = 0;
      int total = 0;
      int diff = 0;
      do {
        diff = (contentlength - total);
        // create a new buffer large enough for remainder of content
        if (diff > readSize) {
          readSize = diff;
          buf = new byte[readSize];
        }
        count = br.readLine(buf, 0, readSize);
        if (count < 0) {
          break;
        }
        total += count;
        sb.append(new String(buf, 0, count, "ISO8859-1"));
      } while ((count > 0) && (total < contentlength));
    }
    log("Done extracting message payload");
    return sb.toString();
  }

  /**
   * Extracts the boundary name from a "Content-Type" header.
   *
   * @param headervalueline
   *          The value line within the "Content-Type" header. An example of
   *          which is:<br/>
   *          "multipart/form-data; boundary=--------------8785633616505480575"
   * @return The boundary name. An example based on "headervalueline" is:
   *         <br/>
   *         "--------------8785633616505480575" -- not including the
   *         quotes
   */
  protected String getBoundaryValue(String headervalueline) {
    String boundary = null;

    String headervalue = headervalueline.substring(headervalueline.indexOf(":")
        + 1).trim();

    StringTokenizer pairs = new StringTokenizer(headervalue, ";");
    if (pairs.countTokens() > 0) {
      while (pairs.hasMoreTokens()) {
        String pair = pairs.nextToken();

        StringTokenizer namevalue = new StringTokenizer(pair, "=");
        if (namevalue.countTokens() == 2) {
          String name = namevalue.nextToken().trim();
          String value = namevalue.nextToken().trim();
          if (name.equalsIgnoreCase("boundary")) {
            boundary = value;
          }
        }
      }
    }
    return boundary;
  }

  @Override
  public void destroy() {
    super.destroy();
  }

}
