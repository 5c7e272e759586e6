/*
 * Supplies a fixed agent for unit-test sessions: each name accessor returns the same constant
 * string, and each platform, table, header and request accessor returns null. The pairs delimiter
 * is the zero character and cookie support is reported as absent.
 */
package com.norlabex.testSuite;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.platform.IAgent;

/**
 * An {@link IAgent} for unit tests.
 */
public class TestSuiteAgent implements IAgent {
	private static final long serialVersionUID = 150992473831486305L;

	@Override public Platform getPlatform() {
		return null;
	}

	@Override public Platform getBasicFamily() {
		return null;
	}

	@Override public String getBasicFamilyName() {
		return "GT_TEST_SUITE";
	}

	/**
	 * Discards the given table, so getPlatformsTable still returns null afterwards.
	 */
	@Override public void setPlatformsTable(PlatformsTable platformsTable) {
	}

	@Override public PlatformsTable getPlatformsTable() {
		return null;
	}

	@Override public String getSpecificPlatformName() {
		return "GT_TEST_SUITE";
	}

	public String getFullPlatform() {
		return "GT_TEST_SUITE";
	}

	@Override public String getAgentString() {
		return "GT_TEST_SUITE";
	}

	public String getHttpAccept() {
		return null;
	}

	public String getRequestID() {
		return null;
	}

	@Override public String getSoapAction() {
		return null;
	}

	/**
	 * Returns the character with code zero rather than a printable delimiter.
	 */
	@Override public char getPairsDelimiter() {
		return 0;
	}

	public boolean hasCookieSupport() {
		return false;
	}
}
