/*
 * Result of applying a view: a string value and the option-list IDs held as one string.
 */
package com.norlabex.pk.ecmas.common;

public interface IViewElement
{

    public abstract String getValue();

    public abstract String getOptionListIDs();
}
