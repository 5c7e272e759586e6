/*
 * Records a bind from a field name to the name of a form component.
 */
package com.norlabex.common.auto;

public interface ICommonFormFieldDescriptor
{
	void addBind(String fieldName, String componentName);
}
