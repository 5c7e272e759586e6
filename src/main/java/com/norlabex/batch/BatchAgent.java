/*
 * Describes the batch client to the platform layer. Every name method returns "GT_BATCH". The
 * platform, family, platforms table, HTTP accept, request ID and SOAP action getters return null,
 * the pairs delimiter is the zero char, and cookie support is off. setPlatformsTable discards its
 * argument, so getPlatformsTable stays null.
 */
package com.norlabex.batch;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.platform.IAgent;

public class BatchAgent implements IAgent {

	private static final long serialVersionUID = 8137480371072720416L;

	@Override
	public Platform getPlatform() {
		return null;
	}

	@Override
	public Platform getBasicFamily() {
		return null;
	}

	@Override
	public String getBasicFamilyName() {
		return "GT_BATCH";
	}

	@Override
	public void setPlatformsTable(PlatformsTable platformsTable) {

	}

	@Override
	public PlatformsTable getPlatformsTable() {
		return null;
	}

	@Override
	public String getSpecificPlatformName() {
		return "GT_BATCH";
	}

	public String getFullPlatform() {
		return "GT_BATCH";
	}

	@Override
	public String getAgentString() {
		return "GT_BATCH";
	}

	public String getHttpAccept() {
		return null;
	}

	public String getRequestID() {
		return null;
	}

	@Override
	public String getSoapAction() {
		return null;
	}

	@Override
	public char getPairsDelimiter() {
		return 0;
	}

	public boolean hasCookieSupport() {
		return false;
	}

}
