/*
 * Callback interface with one no-argument method, notifySelected.
 */
package com.norlabex.pk.tpl.functions.fetch;

public interface IFetchAlignmentListener {
	public void notifySelected();
}
