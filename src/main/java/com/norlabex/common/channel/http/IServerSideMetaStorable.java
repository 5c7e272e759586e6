package com.norlabex.common.channel.http;

import com.norlabex.common.bpd.base.MetaDefinition;

public interface IServerSideMetaStorable
{
	void addProcessMetaEntry(String arg0, MetaDefinition arg1);
}

