package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IForm</code> of the business process model.
 */
public interface IForm
{

	public interface ILocale
	{

		IStyleObjectReference getIStyleObjectRef();
	}

	boolean getClosable();

	ITypeDefinition getIContainingObject();

	IForm.ILocale getIFormLocale();

	IPane[] getIPanes();

	boolean getModal();

	String getName();
}
