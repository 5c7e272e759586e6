package com.norlabex.common.channel.platform;

import java.io.Serializable;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;

/**
 * The device or program a client session connects from, and the platform its pages are built for.
 */
public interface IAgent extends Serializable
{
	Platform getPlatform();

	Platform getBasicFamily();

	String getBasicFamilyName();

	void setPlatformsTable(PlatformsTable platformsTable);

	PlatformsTable getPlatformsTable();

	String getSpecificPlatformName();

	String getFullPlatform();

	String getAgentString();

	String getHttpAccept();

	String getRequestID();

	String getSoapAction();

	char getPairsDelimiter();

	boolean hasCookieSupport();
}
