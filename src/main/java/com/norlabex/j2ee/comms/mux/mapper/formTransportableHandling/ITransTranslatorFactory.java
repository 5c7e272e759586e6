/*
 * Chooses the ITransTranslator that maps and unmaps one given transportable.
 */
package com.norlabex.j2ee.comms.mux.mapper.formTransportableHandling;

import com.norlabex.common.client.grasp.Transportable;

public interface ITransTranslatorFactory
{
	public ITransTranslator createTransportableTranslator(Transportable t);
}
