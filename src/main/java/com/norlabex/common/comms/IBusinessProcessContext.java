package com.norlabex.common.comms;

import com.norlabex.common.bpd.base.PlatformsTable;

/**
 * What a client needs to know of the business process its session runs.
 */
public interface IBusinessProcessContext
{
	PlatformsTable getPlatformsTable();
}
