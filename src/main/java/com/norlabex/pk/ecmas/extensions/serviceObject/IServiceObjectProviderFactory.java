/*
 * Creates an IServiceObjectRequestProvider for a given ServiceObjectPrototype.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

public interface IServiceObjectProviderFactory {

	IServiceObjectRequestProvider createProvider(ServiceObjectPrototype serviceObject);

}
