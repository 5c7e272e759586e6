package com.norlabex.common.channel.builder;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.IAffirmationDescriptor;
import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IInformationDescriptor;
import com.norlabex.common.channel.ISessionState;

/**
 * Makes the page builder for a response.
 */
public class BuilderFactory
{
	private final PlatformsTable platformsTable;

	public BuilderFactory(PlatformsTable platformsTable)
	{
		this.platformsTable = platformsTable;
	}

	/**
	 * @param form the form shown last
	 * @param baseForm the first form shown in the window, which the page is built for
	 * @param popupForms the forms shown over the base form, drawn over the page
	 * @param divForms the forms shown in the page's divs
	 */
	public IPageBuilder createBuilder(Platform platform, ISessionState sessionState, IFormDescriptor form, BuilderProperties builderProperties,
		IFormDescriptor baseForm, IFormDescriptor[] popupForms, IFormDescriptor[] divForms, IAffirmationDescriptor affirmation,
		IInformationDescriptor information)
	{
		return new HTMLPageBuilder(sessionState, form, builderProperties, baseForm, popupForms, divForms, affirmation, information);
	}

	public PlatformsTable getPlatformsTable()
	{
		return platformsTable;
	}
}
