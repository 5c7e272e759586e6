/*
 * Each call wraps the given service object prototype in a new request provider.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

public class ServiceObjectProviderFactory implements IServiceObjectProviderFactory {

	@Override
	public IServiceObjectRequestProvider createProvider(ServiceObjectPrototype sop) {
		return new ServiceObjectRequestProvider(sop);
	}
	
}
