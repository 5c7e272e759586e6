/*
 * Declares scheduling, cancelling and starting a session's expiry, with flags telling whether
 * expiry was marked or already started.
 */
package com.norlabex.httpClient.cache;

import javax.servlet.http.HttpSession;

public interface IPageUnloadExpiryService
{
	void cancel(HttpSession session);

	void destroy();

	boolean hasInitiatedSessionExpiration();

	void initiateSessionExpiration();

	boolean isMarkedForExpiry();

	void scheduleSessionExpiry(long delay, HttpSession session);
}
