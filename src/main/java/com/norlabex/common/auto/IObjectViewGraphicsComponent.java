/*
 * An object view graphics item holding a form component descriptor, readable and replaceable.
 */
package com.norlabex.common.auto;

public interface IObjectViewGraphicsComponent
{
	ICommonFormCompDescriptor getFormComponent();

	void setFormComponent(ICommonFormCompDescriptor formComp);
}
