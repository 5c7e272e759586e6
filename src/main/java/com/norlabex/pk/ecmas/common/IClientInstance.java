/*
 * Gives get and set access to the IEventTranslator kernel paired with a client instance.
 */
package com.norlabex.pk.ecmas.common;

public interface IClientInstance
{
	IEventTranslator getKernelInstance();
	
	void setKernelInstance(IEventTranslator kernelObject);

}
