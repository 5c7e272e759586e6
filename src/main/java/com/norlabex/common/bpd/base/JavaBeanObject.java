/*
 * Holds a bean object's auto-bean flag, its field mappings read by index, and the descriptor that
 * resolves its bean class.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JavaBeanObject</code> of the business process model.
 */
public class JavaBeanObject extends BeanObject
{
	private boolean autoBean;
	private FieldMapping[] fieldmappings;
	private JavaBeanObjectDescriptor jbod;

	public boolean getAutoBean()
	{
		return autoBean;
	}

	public FieldMapping getFieldmapping(int index)
	{
		return fieldmappings[index];
	}

	public JavaBeanObjectDescriptor getJbod()
	{
		return jbod;
	}

	/**
	 * A null array counts as zero mappings, so loops bounded by this count never index null.
	 */
	public int getNumberFieldmappings()
	{
		return fieldmappings == null ? 0 : fieldmappings.length;
	}

	public void setJbod(JavaBeanObjectDescriptor value)
	{
		this.jbod = value;
	}
}
