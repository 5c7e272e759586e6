/*
 * Carries out page-unload expiry by shortening the session's max inactive interval to the
 * requested delay and restoring the earlier interval on cancel. cleanUp does nothing.
 */
package com.norlabex.httpClient.utils;

import javax.servlet.http.HttpSession;

public class SessionTerminationPageUnloadService extends PageUnloadExpiryService {
	int originalMaxInactiveInterval = -1;

	@Override
	void scheduleExpiry(long delay, HttpSession session) {
		// Milliseconds are rounded up to whole seconds, so 1500 ms gives 2 and 1000 ms gives 1.
		int delayInSeconds = (int) Math.ceil((double) delay / 1000);
		// Keep the interval from before the first scheduling so cancel can restore it
		if(originalMaxInactiveInterval < 0) {
			originalMaxInactiveInterval = session.getMaxInactiveInterval();
		}
		session.setMaxInactiveInterval(delayInSeconds);
	}
	
	@Override
	void cancelExpiry(HttpSession session) {
		if(originalMaxInactiveInterval >= 0) {
			session.setMaxInactiveInterval(originalMaxInactiveInterval);
			originalMaxInactiveInterval = -1;
		}

	}

	@Override
	void cleanUp() {
		
	}
}
