/*
 * Serializable holder that passes a fixed platforms table, set once at construction, to code that
 * takes an IBusinessProcessContext.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.comms.IBusinessProcessContext;

import java.io.Serializable;

public class BusinessProcessContext implements IBusinessProcessContext, Serializable {
	private static final long serialVersionUID = 4762272535897767498L;

	private final PlatformsTable platformsTable;

	public BusinessProcessContext(PlatformsTable platformsTable) {
		this.platformsTable = platformsTable;
	}

	@Override
	public PlatformsTable getPlatformsTable() {
		return platformsTable;
	}
}
