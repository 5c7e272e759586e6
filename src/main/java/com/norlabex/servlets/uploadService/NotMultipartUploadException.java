/*
 * Message-less checked exception that UploadHandler throws for a non-multipart request.
 */
package com.norlabex.servlets.uploadService;

public class NotMultipartUploadException extends Exception {

  private static final long serialVersionUID = -7835104233677758936L;
}
