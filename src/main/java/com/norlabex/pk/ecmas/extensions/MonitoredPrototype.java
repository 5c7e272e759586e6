/*
 * Contract for script values that track a modification number and keep listeners that are told
 * about changes.
 */
package com.norlabex.pk.ecmas.extensions;

public interface MonitoredPrototype {
	public int getModificationNumber();
	public void addModificationListener(ModificationListener listener);
	public void removeModificationListener(ModificationListener listener);
	public void onZeroListeners();
}
