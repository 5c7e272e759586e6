package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JavaBeanObjectDescriptor</code> of the business process model.
 */
public class JavaBeanObjectDescriptor extends Definition
{
	private Class beanClass;
	private String className;

	public void setBeanClass(Class value)
	{
		this.beanClass = value;
	}

	public void setClassName(String value)
	{
		this.className = value;
	}
}
