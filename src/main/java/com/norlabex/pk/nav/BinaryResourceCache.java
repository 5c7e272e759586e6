/*
 * Keeps binary resource holders in a list for about 30 seconds after they are added. Lookups scan
 * the list for the first matching ID without checking expiry, so a holder stays retrievable until
 * checkBinaryResourceExpiry() purges it. All list changes happen under the instance lock.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.io.BinaryResourceHolder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BinaryResourceCache {
	private List	m_resourceCache = new LinkedList(); // BinaryResourceHolder

	/**
	 * Milliseconds; added to the current time when a holder is stored.
	 */
	private static final int	EXPIRY_TIMEOUT	= 30000;

	public synchronized BinaryResourceHolder lookupBinaryResourceHolder(int id) {
		Iterator iter = m_resourceCache.iterator();
		while (iter.hasNext()) {
			BinaryResourceHolder resource = (BinaryResourceHolder) iter.next();
			if (resource.getID() == id) {
				ShipsLog.out.asTrace("Retrieving binary resource from cache, " + resource.getBinaryURL() + " id]" + resource.getID() + "]");
				return resource;
			}
		}
		// A miss, including an entry that has already been purged, is logged as an error and gives
		// null.
		ShipsLog.out.asError("Failed to retrieve binary resource from cache with id " + id);
		return null;
	}

	public synchronized void addBinaryResourceToCache(BinaryResourceHolder binaryResource) {
		if (binaryResource == null) {
			return;
		}

		long expires = System.currentTimeMillis() + EXPIRY_TIMEOUT;
		binaryResource.setExpires(expires);
		ShipsLog.out.asTrace("Adding binary resource to cache, " + binaryResource.getBinaryURL() + " id]" + binaryResource.getID() + " expires]" + expires);
		m_resourceCache.add(binaryResource);
	}

	public void checkBinaryResourceExpiry() {
		// optimisation - not synchronising when nothing to process
		if (m_resourceCache.size() == 0) {
			return;
		}
		synchronized (this) {
			long currentTime = System.currentTimeMillis();
			Iterator iter = m_resourceCache.iterator();
			while (iter.hasNext()) {
				BinaryResourceHolder resource = (BinaryResourceHolder) iter.next();
				// Expiry is strict: a holder added at t=1000 expires at 31000 and is removed by
				// the first check after that time.
				if (resource.getExpires() < currentTime) {
					ShipsLog.out.asTrace("Removing expired binary resource from cache, " + resource.getBinaryURL() + " id]" + resource.getID() + "]");
					iter.remove();
				}
			}
		}
	}
}
