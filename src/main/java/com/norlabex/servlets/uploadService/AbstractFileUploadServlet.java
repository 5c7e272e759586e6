/*
 * Base servlet for multipart file uploads. GET returns a fixed page confirming the servlet works.
 * POST parses the request with UploadHandler, passes the resulting UploadContents to the
 * subclass's handleUpload, then calls handleSuccess with its returned string. Every failure is
 * routed through handleError with a status code, and subclasses can override it along with
 * handleSuccess.
 */
package com.norlabex.servlets.uploadService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;

public abstract class AbstractFileUploadServlet extends HttpServlet {

  private static final long serialVersionUID = 2804446189551473749L;

  private static final String WORKING_PAGE_HTML = "<html>"
      + "  <head>"
      + "    <title>Upload servlet</title>"
      + "  </head>"
      + "  <body>" + "    <h1>The Upload servlet is operational</h1>"
      + "    <p>File uploads can be posted to this URL</p>" + "  </body>"
      + "</html>";

  @Override
  protected void doGet(HttpServletRequest bareRequest,
      HttpServletResponse response)
      throws ServletException, IOException {
    response.getWriter().write(WORKING_PAGE_HTML);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    UploadContents uploadContents;
    UploadHandler uploadHandler = new UploadHandler();

    try {
      // Parsing finishes before any subclass code runs. A non-multipart request gets 400, while
      // other parse failures, such as exceeding UploadHandler's size limit, get 500 with the
      // library's message.
      uploadContents = uploadHandler.handleUpload(request);
    } catch (NotMultipartUploadException e) {
      handleError(request, response, HttpServletResponse.SC_BAD_REQUEST,
          "Request was not multipart/form-data encoded");
      return;
    } catch (FileUploadException e) {
      handleError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          e.getMessage());
      return;
    }

    try {
      String files = handleUpload(uploadContents, request, response);
      handleSuccess(files, request, response);
    } catch (Exception e) {
      handleError(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          e.getMessage());
    }
  }

  /**
   * The default sends the container's error page with the given code and message.
   */
  protected void handleError(HttpServletRequest request,
      HttpServletResponse response,
      int errorCode,
      String message) throws IOException, ServletException {
    response.sendError(errorCode, message);
  }

  /**
   * The default only sets 200 and ignores the returned string.
   */
  protected void handleSuccess(String files, HttpServletRequest request,
      HttpServletResponse response)
      throws IOException, ServletException {
    response.setStatus(HttpServletResponse.SC_OK);
  }

  protected abstract String handleUpload(UploadContents uploadContents, HttpServletRequest request,
      HttpServletResponse response)
      throws Exception;
}
