package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JavaBeanObject</code> of the business process model.
 */
public class JavaBeanObject extends BeanObject
{
	private boolean autoBean;
	private Class beanClass;
	private FieldMapping[] fieldmappings;
	private Definition jbod;

	public boolean getAutoBean()
	{
		return autoBean;
	}

	public Class getBeanClass()
	{
		return beanClass;
	}

	public FieldMapping getFieldmapping(int index)
	{
		return fieldmappings[index];
	}

	public JavaBeanObject getJbod()
	{
		return (JavaBeanObject) jbod;
	}

	public int getNumberFieldmappings()
	{
		return fieldmappings == null ? 0 : fieldmappings.length;
	}

	public void setJbod(JavaBeanObjectDescriptor value)
	{
		this.jbod = value;
	}
}
