package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JavaBeanObjectDescriptor</code> of the business process model.
 */
public class JavaBeanObjectDescriptor extends Definition
{
	private Class beanClass;
	private String className;

	/**
	 * @return the class set on this descriptor, else the class its class name names, or null when
	 * no such class can be loaded
	 */
	public Class getBeanClass()
	{
		if (beanClass == null && className != null)
		{
			try
			{
				beanClass = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				// left null: the callers report the class name
			}
		}
		return beanClass;
	}

	public String getClassName()
	{
		return className;
	}

	public void setBeanClass(Class value)
	{
		this.beanClass = value;
	}

	public void setClassName(String value)
	{
		this.className = value;
	}
}
