/*
 * Supplies the modification number behind IDictionaryItem.setChangeMonitor.
 */
package com.norlabex.pk.tpl.dictionary;

public interface IModificationNumberProvider
{
    public int getModificationNumber();
}
