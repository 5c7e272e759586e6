/*
 * Declares the check a push request's token must pass to be accepted.
 */
package com.norlabex.httpClient.cache;

public interface IPushTokenManager
{
	boolean isValidPushToken(String token);
}

