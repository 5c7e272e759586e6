/*
 * Records what is needed to reach an enterprise bean: the home and object class names, the name to
 * look the home up under, and an application server reference, all read-only in this class.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EnterpriseJavaBeanObject</code> of the business process model.
 */
public class EnterpriseJavaBeanObject extends BeanObject
{
	private String EJBHomeClassName;
	private String EJBHomeLookupName;
	private String EJBObjectClassName;
	private ApplicationServerReference applicationServer;

	public ApplicationServerReference getApplicationServer()
	{
		return applicationServer;
	}

	public String getEJBHomeClassName()
	{
		return EJBHomeClassName;
	}

	public String getEJBHomeLookupName()
	{
		return EJBHomeLookupName;
	}

	public String getEJBObjectClassName()
	{
		return EJBObjectClassName;
	}
}
