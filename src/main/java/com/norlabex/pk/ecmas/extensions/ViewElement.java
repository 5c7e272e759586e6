/*
 * Holds the result of applying a view to one row: the display string and a comma-separated list of
 * column-index=option-list-ID pairs, both set once at construction.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.ecmas.common.IViewElement;

import java.io.Serializable;

public class ViewElement implements IViewElement, Serializable
{
    private static final long serialVersionUID = -3348617796156396702L;
    private final String value;
    private final String optionListIDs;

    public ViewElement(String value, String optionListIDs)
    {
        this.value = value;
        this.optionListIDs = optionListIDs;
    }

    public String getValue()
    {
        return value;
    }

    public String getOptionListIDs()
    {
        return optionListIDs;
    }
    
}
