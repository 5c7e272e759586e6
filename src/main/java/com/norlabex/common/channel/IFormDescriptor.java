package com.norlabex.common.channel;

import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;

/**
 * A form that the kernel has sent to a browser session, as the page builder reads it.
 */
public interface IFormDescriptor
{
	int getID();

	String getName();

	String getTitle();

	int getWidth();

	int getHeight();

	/**
	 * @return the form's components, each a FormItemTransportable
	 */
	Object[] getComponents();

	/**
	 * @return the component with the name, or null
	 */
	Object getComponent(String name);

	/**
	 * @return the value the kernel last set on the component, or null
	 */
	String getValue(int objectID);

	/**
	 * @return the entries the kernel last listed on the component (a combo or list), in order;
	 *         none when it listed none
	 */
	String[] getEntries(int objectID);

	String getWindowID();

	void setWindowID(String windowID);

	FORM_HEAD_Transportable getFormHead();
}
