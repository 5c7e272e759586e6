/*
 * Form instance that adds form id, frame, locale id and cache flag accessors to IClientInstance.
 * It also offers a style manager lookup by form id and image descriptors keyed by object id, form
 * id and file name.
 */
package com.norlabex.pk.ecmas.common;

import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.util.StyleManager;

public interface IClientFormInstance extends IClientInstance
{
	IClientFormType getType();
	
	int getFormID();
	
	void setFrame(String formFrame);

	String getFrame();

	int getLocaleId();

	void setFormCacheable(boolean isCacheable);

	boolean getFormCacheable();

	StyleManager getStyleManager(int formID);

	ImageDescriptor getImageDescriptor(int objectID, int formID, String imageFileName);

	void setImageDescriptor(int objectID, int formID, String imageFileName, ImageDescriptor descriptor);

}
