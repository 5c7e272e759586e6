/*
 * Static helpers for the client-resource cache: downloading a URL into a file, gzipping a file,
 * streaming a file into a servlet response, choosing MIME types and clearing the cache directory.
 * Byte copying for these goes through copyInToOut with a 4096-byte buffer, and callers use the
 * byte count it returns for their traffic totals.
 */
package com.norlabex.servlets.clientResources;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPOutputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletResponse;

public class ClientResourceUtil
{
	private final static int BUFFER_SIZE = 4096;
	
	/**
	 * Returns the extension with its dot, taken from the last dot, so report.tar.gz gives .gz and
	 * a name without a dot gives null.
	 */
	public static String getFileExtension(File file)
	{
		String filename = file.getName();
		int index = filename.lastIndexOf('.');
		if (index >= 0)
		{
			return filename.substring(index);
		}		
		return null;
	}
	
	public static String getMimeType(File file)
	{
		String mimeType = new MimetypesFileTypeMap().getContentType(file);
		// A type the map reports as application/octet-stream, or a null type, is served as
		// text/plain.
		if (mimeType == null || "application/octet-stream".equals(mimeType))
		{
			mimeType = "text/plain";
			ShipsLog.out.asWarning("ClientResourceServlet: No MIME Type found for " + file.getName() + " will be sent as " + mimeType);
		}
		return mimeType;
	}
	
	public static boolean checkMimeTypeForCompression(String mimeType)
	{
		// Only text types are compressed, so text/css qualifies while image/png and a null type do
		// not.
		return (mimeType != null && mimeType.startsWith("text"));
	}
	
	public static long copyInToOut(InputStream in, OutputStream out) throws IOException
	{
		long bytesWritten = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		
		//fill up the buffer
		for (int bytes = in.read(buffer); bytes != -1; bytes = in.read(buffer))
		{
			// Writes and counts only the bytes actually read in each pass; read returns -1 at the
			// end of the stream.
			out.write(buffer, 0, bytes);
			bytesWritten += bytes;
		}
		out.flush();
		return bytesWritten;
	}	
	
	public static void compressFile(File fromFile, File toFile) throws IOException
	{
		GZIPOutputStream out = null;
		FileInputStream in = null;
		try 
		{
			out = new GZIPOutputStream(new FileOutputStream(toFile));
			in = new FileInputStream(fromFile);
			copyInToOut(in, out);
		} 
		finally 
		{
			// The gzip stream must be closed to write its trailer; until then the .gz file is
			// incomplete.
			if (out != null) out.close();
			if (in != null) in.close();
		}
	}
	
	public static void writeUrlToFile(URL url, File file, ClientResource clientResource) throws MalformedURLException, IOException
	{
		// Missing parent directories are created so that nested resource paths can be cached.
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		URLConnection con = url.openConnection();
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = con.getInputStream();
			out = new FileOutputStream(file);
			copyInToOut(in, out);
			// The modification time and content type come from the connection after the body is
			// copied. They feed the Last-Modified header and the compression check.
			clientResource.setLastModified(con.getLastModified());
			clientResource.setMimeType(con.getContentType());
		}
		finally
		{
			if (in != null) in.close();
			if (out != null) out.close();
		}
	}
	
	/**
	 * @return number of bytes sent downstream
	 */
	public static long sendFile(HttpServletResponse response, File file) throws IOException
	{
		long bytesWritten = 0L;
		FileInputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(file);
			out = response.getOutputStream(); 
			 
			bytesWritten = copyInToOut(in, out);
		}
		finally
		{
			// Only the file stream is closed here, and the response stream is left open.
			if (in != null) in.close();
		}
		return bytesWritten;
	}

	public static void deleteDirectory (File directory)
	{
		if (!directory.isDirectory())
		{
			ShipsLog.out.asError("ClientResourceUtil: deleteDirectory() " + directory.toString() + " is not an directory.");
			return;
		}
		if (!directory.canWrite())
		{
			ShipsLog.out.asWarning("ClientResourceUtil: deleteDirectory() " + directory.toString() + " is not writeable.");
			return;			
		}
		
		// Stays true unless the directory lies beneath core.home or ciboodle.home, so if neither
		// property is set nothing is deleted.
		boolean invalid = true;
    	for (String name : new String[]{"core.home", "ciboodle.home"})
    	{
    		String location = System.getProperty(name);
    		if (location != null)
    		{
    			File file = new File(location);
    			invalid &= !checkHasParent(directory, file);
    		}
    	}
    	
    	if (invalid)
    	{
    		ShipsLog.out.asError("ClientResourceUtil: " + directory.toString() + " is not under core.home or ciboodle.home not deleting in case it is not safe.");
    		return;    		
    	}
		
		// Removes the directory's contents but keeps the directory itself. Subdirectories are
		// emptied first because File.delete fails on a directory that is not empty.
		for (File file : directory.listFiles())
		{
			if (file.isDirectory())
			{
				deleteSubDirectory(file);
			}
			file.delete();
		}
	}
	
	private static void deleteSubDirectory(File subDir)
	{
		for (File file : subDir.listFiles())
		{
			if (file.isDirectory())
			{
				deleteSubDirectory(file);
			}
			file.delete();
		}		
	}
	
	/**
	 * Walks up the file's ancestors, comparing File paths with equals, so paths are matched as
	 * written rather than resolved. It returns false once the root is passed.
	 */
	public static boolean checkHasParent(File file, File parent)
	{
		if (file.getParentFile() == null)
		{
			return false;
		}
		if (file.getParentFile().equals(parent))
		{
			return true;
		}
		return checkHasParent(file.getParentFile(), parent);
	}
}
