/*
 * One method for handing the implementer a meta definition keyed by process path.
 */
package com.norlabex.common.channel.http;

import com.norlabex.common.bpd.base.MetaDefinition;

public interface IServerSideMetaStorable
{
	void addProcessMetaEntry(String processPath, MetaDefinition meta);
}

