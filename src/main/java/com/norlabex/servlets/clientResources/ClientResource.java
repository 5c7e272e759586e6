/*
 * Holds one remotely hosted resource mirrored to local disk. The constructor maps the resource
 * path onto the base URL and downloads it into the cache file, which also records its MIME type
 * and modification time. It then gzips a copy next to that file for text types and fixes an ETag.
 * refreshCache deletes both files, then repeats the download and the compression.
 */
package com.norlabex.servlets.clientResources;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ClientResource
{
	protected String resource = null;
	protected URL url = null;
	protected boolean compressed = false; //TRUE if the compressed version of the resource is there
	protected File cacheFile = null;
	protected File cacheCompressedFile = null;
	protected String mimeType = null;
	protected long lastModified = 0;
	protected String eTag = null;
	
	public ClientResource(ClientResourceConfig config, String resource) throws IOException, MalformedURLException
	{
		this.resource = resource;
		this.url = new URL(config.getBaseUrl() + getResource().substring(config.getReleasePathLength() + (getResource().startsWith("/") ? 1 : 0)));
		this.cacheFile = config.getCacheFile(this.resource);
		this.cacheCompressedFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".gz");
		
		// This has to run first, because the download sets mimeType, which the compression check
		// below reads.
		cacheFile();
		
		if (ClientResourceUtil.checkMimeTypeForCompression(getMimeType()))
		{
			compressFile();
		}
		// Build 42 with release R2 gives the ETag 42-R2, so the ETag changes only when one of
		// those two properties changes.
		eTag = config.getBuildNumber() + "-" + config.getRelease();
	}
	
	public String getResource() 
	{
		return resource;
	}
	
	public boolean isCompressed() 
	{
		return compressed;
	}	
	
	public File getCacheFile() 
	{
		return cacheFile;
	}	
	
	public File getCacheCompressedFile() 
	{
		return cacheCompressedFile;
	}
	
	public String getMimeType() 
	{
		return mimeType;
	}
	
	public void setMimeType(String mimeType) 
	{
		this.mimeType = mimeType;
	}
	
	public long getLastModified() 
	{
		return lastModified;
	}
	
	public void setLastModified(long lastModified) 
	{
		this.lastModified = lastModified;
	}
	
	public String getETag() 
	{
		return eTag;
	}	
	
	public URL getUrl() 
	{
		return url;
	}	
	
	public void refreshCache() throws IOException
	{
		getCacheCompressedFile().delete();
		getCacheFile().delete();
		cacheFile();
		compressFile();
	}
	
	private void cacheFile() throws IOException
	{
		try
		{
			ClientResourceUtil.writeUrlToFile(url, cacheFile, this);
		}
		catch (IOException e)
		{
			String message = "Could not write contents of URL \"" + url + "\" to file \"" + cacheFile + "\". Reason: " + e.getMessage();
			ShipsLog.out.asError("IOException: " + message);
			throw new IOException(message);
		}
	}
	
	/**
	 * The flag is set only after compression returns without throwing.
	 */
	private void compressFile() throws IOException
	{
		ClientResourceUtil.compressFile(getCacheFile(), getCacheCompressedFile());
		compressed = true;
	}
}
