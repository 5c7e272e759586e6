package com.norlabex.pk.ecmas.extensions.util;

/**
 * 
 * An interface with a hook function that is called after 
 * a refresh operation is complete
 **/
public interface IRefreshCompleteListener 
{
	/**
	 * Called after the refresh has finished. No result is passed back.
	 */
	public void refreshComplete();

}
