/*
 * Parses a multipart request with Commons FileUpload's DiskFileUpload and sorts each item into
 * form fields or files of a new UploadContents. A request that is not multipart is rejected before
 * any parsing.
 */
package com.norlabex.servlets.uploadService;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

public class UploadHandler {

  /**
   * 700 × 1024 × 1024 = 734,003,200 bytes is the cap on the whole request; a larger one makes
   * parseRequest throw a FileUploadException.
   */
  private static final long MAX_FILE_SIZE = 700L * 1024 * 1024;
  /**
   * Items up to 102,400 bytes stay in memory, and larger ones are written to temporary files by
   * DiskFileUpload.
   */
  private static final int MAX_IN_MEMORY_SIZE = 100 * 1024;

  public UploadContents handleUpload(HttpServletRequest request) throws NotMultipartUploadException,
      FileUploadException {
    if (!FileUploadBase.isMultipartContent(request)) {
      throw new NotMultipartUploadException();
    }

    DiskFileUpload uploadHandler = createUploadHandler();

    UploadContents uploadContents = new UploadContents();
    Iterator fileItemIter = uploadHandler.parseRequest(request).iterator();

    handleUploadedFiles(fileItemIter, uploadContents);

    return uploadContents;
  }

  private DiskFileUpload createUploadHandler() {
    DiskFileUpload uploadHandler = new DiskFileUpload();
    uploadHandler.setSizeMax(MAX_FILE_SIZE);
    uploadHandler.setSizeThreshold(MAX_IN_MEMORY_SIZE);
    return uploadHandler;
  }

  private void handleUploadedFiles(Iterator fileItemIter, UploadContents uploadContents) {

    while (fileItemIter.hasNext()) {
      FileItem item = (FileItem) fileItemIter.next();

      if (item.isFormField()) {
        // Form fields are stored as strings by name, so a later field with the same name replaces
        // an earlier one.
        uploadContents.addParameter(item.getFieldName(), item.getString());
      } else {
        // Files are kept as FileItem objects, so large ones remain backed by their temporary
        // storage until the subclass reads them.
        uploadContents.addFile(item);
      }
    }
  }

}
