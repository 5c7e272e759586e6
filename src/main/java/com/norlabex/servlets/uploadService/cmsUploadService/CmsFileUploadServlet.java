package com.norlabex.servlets.uploadService.cmsUploadService;

import com.norlabex.servlets.uploadService.AbstractFileUploadServlet;
import com.norlabex.servlets.uploadService.UploadContents;

import java.io.File;
import java.io.IOException;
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
            String filePathParam = "file" + fileNum + "_location";
            if (fileNum > 1)
                files += ", ";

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
                    int index = fileName.lastIndexOf(92);
                    if (index == -1) {
                        index = fileName.lastIndexOf(47);
                    }
                    fileName = fileName.substring(index + 1);
                }
            }

            String filePath = getServletConfig().getInitParameter("basePath") + fileName;

            file.write(new File(filePath));
            files += fileName;
            fileNum++;
        }
        return files;
    }

    @Override
    protected void handleError(HttpServletRequest request, HttpServletResponse response,
            int errorCode, String message) throws IOException, ServletException {
        RequestDispatcher dispatcher = request
                .getRequestDispatcher("/CmsUpload.jsp?success=false&error=" + message);
        dispatcher.forward(request, response);
    }

    @Override
    protected void handleSuccess(String files, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        RequestDispatcher dispatcher = request
                .getRequestDispatcher("/CmsUpload.jsp?success=true&files=" + files);
        dispatcher.forward(request, response);
    }
}
