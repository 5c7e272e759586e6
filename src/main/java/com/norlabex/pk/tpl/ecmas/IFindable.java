package com.norlabex.pk.tpl.ecmas;

/**
 * Marker interface for those objects the Ecmascript compiler can find in the 
 * define block of a script.
 */
public interface IFindable
{

}
