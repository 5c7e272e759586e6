package com.norlabex.common.comms;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the IDs of stateless sessions (batch, SOAP and debugging without a controller): a running
 * number followed by a random part, so that IDs differ across restarts too.
 */
public class StatelessSessionIDGenerator
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private static final AtomicLong s_nextID = new AtomicLong();

	private StatelessSessionIDGenerator()
	{
	}

	public static String generateId()
	{
		return "stateless:" + s_nextID.getAndIncrement() + ":" + new BigInteger(130, RANDOM).toString(32);
	}
}
