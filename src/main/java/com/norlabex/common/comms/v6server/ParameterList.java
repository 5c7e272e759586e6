package com.norlabex.common.comms.v6server;

/**
 * The parameters and results of a process run on a V6 server: the list of named values of
 * {@link com.norlabex.pk.comms.ParameterList}.
 */
public class ParameterList extends com.norlabex.pk.comms.ParameterList
{
	private static final long serialVersionUID = 1L;
}
