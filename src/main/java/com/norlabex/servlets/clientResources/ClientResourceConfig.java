package com.norlabex.servlets.clientResources;

import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The client resource config is where all of the config for the cache is held, and maintained
 */
public class ClientResourceConfig implements Cloneable
{
	protected Map<String, ClientResource> clientResourceMap = null;
	protected long exipryDate = 0l;
	protected ReadWriteLock lock = null;
	
	public ClientResourceConfig()
	{
		clientResourceMap = new HashMap<String, ClientResource>();
		lock = new ReentrantReadWriteLock(true);
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar cal = new GregorianCalendar(now.get(Calendar.YEAR) + 10, 0, 1);
		exipryDate = cal.getTimeInMillis();
		clearCache();
	}
	
	public boolean isGlobalCompression()
	{
		return SystemProperties.getValueAsBoolean("webClient.resources.compression");
	}
	
	public File getCachePath()
	{
		return new File(SystemProperties.getValue("webClient.resources.cachePath"));
	}

	public String getBaseUrl()
	{
		return SystemProperties.getValue("webClient.resources.baseUrl");
	}	
	
	public String getReleasePath()
	{		
		return SystemProperties.getValue("webClient.resources.releasePath");
	}
	
	public int getReleasePathLength()
	{
		return getReleasePath().length();
	}	
	
	public long getExpiryDate()
	{
		return exipryDate;
	}	
	
	public String getBuildNumber()
	{
		return SystemProperties.getValue("build.number");
	}
	
	public String getRelease()
	{
		return SystemProperties.getValue("webClient.resources.release");
	}	
	
	public File getCacheFile(String resource)
	{
		//Cache the File and push the directory checking logic to 1 place
		return new File(getCachePath(), resource);
	}	
	
	public void clearCache()
	{
		ClientResourceUtil.deleteDirectory(getCachePath());
		clientResourceMap.clear();
	}
	
	public ClientResource getClientResource(String resource) throws IOException
	{
		ClientResource ret = null;
		
		// A resource that does not reach past the release path has nothing to fetch
		if (!isWithinCachePath(resource) || resource.length() <= getReleasePathLength() + (resource.startsWith("/") ? 1 : 0))
		{
			return null;
		}
		
		//Try read lock the location we expect the Client Resource to be
		lock.readLock().lock();
		try
		{
			ret = clientResourceMap.get(resource);
		}
		finally
		{			
			//Unlock
			lock.readLock().unlock();
		}		
		
		//If We got a clientResource, return it.
		if (ret == null)
		{
			//Else the Client Resource needs initialising, so try a write lock for it
			lock.writeLock().lock();
			try
			{
				//Check again, another thread may have built it between the read unlock and the write lock
				ret = clientResourceMap.get(resource);
				if (ret == null)
				{
					//Build the Client Resource, because it is still not there.
					ret = new ClientResource(this, resource);
					clientResourceMap.put(resource, ret);
				}
			}
			finally
			{			
				//Unlock the Lock.
				lock.writeLock().unlock();
			}
		}
		return ret;
	}		
	
	private boolean isWithinCachePath(String resource) throws IOException
	{
		if (resource == null)
		{
			return false;
		}
		for (String segment : resource.split("[/\\\\]"))
		{
			if (segment.equals(".."))
			{
				return false;
			}
		}
		String base = getCachePath().getCanonicalPath();
		String target = getCacheFile(resource).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
