/*
 * Holds one parsed upload: form fields are kept by name, so a repeated name keeps its last value,
 * and file items stay in arrival order. getFiles returns the live list.
 */
package com.norlabex.servlets.uploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

public class UploadContents {

  private Map parameters = new HashMap();
  private List files = new ArrayList();

  public void addParameter(String name, String value) {
    parameters.put(name, value);
  }

  public void addFile(FileItem fileItem) {
    files.add(fileItem);
  }

  public String getParameter(String name) {
    return (String) parameters.get(name);
  }

  public List getFiles() {
    return files;
  }
}
