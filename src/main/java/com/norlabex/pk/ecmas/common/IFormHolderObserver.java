/*
 * Callbacks that match IFormHolder's showForm and onPopdownForm, each given the
 * FormPrototypeReference.
 */
package com.norlabex.pk.ecmas.common;

import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;

public interface IFormHolderObserver {
	public void handleShowForm(FormPrototypeReference reference);
	
	public void handlePopdownForm(FormPrototypeReference reference);
}
