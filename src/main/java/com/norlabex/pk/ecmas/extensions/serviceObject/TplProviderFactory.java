package com.norlabex.pk.ecmas.extensions.serviceObject;

import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * This class's method is to build TPL serviceObjectProvider 
 * by a filled out TplServiceObjectProvider object
 */
public class TplProviderFactory implements IServiceObjectProviderFactory
{
	private ITplContext m_context;	
	public TplProviderFactory(ITplContext context)
	{
		m_context = context;
	}
	/**
	 * Each call creates a new provider, and every provider shares the one context given at
	 * construction.
	 */
	public IServiceObjectRequestProvider createProvider(ServiceObjectPrototype sop) 
	{		
		return new TplServiceObjectProvider(m_context, sop);
	}
}
