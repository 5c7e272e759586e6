package com.norlabex.common.channel.grasp;

import com.norlabex.common.bpd.interfaces.IRepresentationReference;

public class RepresentationFinder
{
	public static IRepresentationReference findDefaultRepresentation(String arg0, String arg1)
	{
		return null;
	}
}

