/*
 * Creates the page-unload expiry service chosen by the boolean system property
 * kernel.sessionTimeout.showExpiredPage: true gives the expiry-marker service, false gives the
 * session-termination service.
 */
package com.norlabex.httpClient.utils;

import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.systemProperties.SystemProperties;

public class PageUnloadExpiryServiceFactory {

	public static IPageUnloadExpiryService createInstance() {
		IPageUnloadExpiryService serviceInstance;
		if(SystemProperties.getValueAsBoolean("kernel.sessionTimeout.showExpiredPage")) {
			serviceInstance = new ExpiryMarkerPageUnloadService();
		} else {
			serviceInstance = new SessionTerminationPageUnloadService();
		}
		return serviceInstance;
	}

}
