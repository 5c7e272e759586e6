/*
 * Holds three short disposition codes as implicitly static interface fields.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public interface DispositionValues
{
	public final static short Redirected = 15;
	public final static short AnnouncedTransfer = 29;
	public final static short Conferenced = 30;

}
