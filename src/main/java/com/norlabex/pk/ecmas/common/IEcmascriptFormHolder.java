/*
 * Form holder exposing three int values: the holder id, the holder type and the form id.
 */
package com.norlabex.pk.ecmas.common;

public interface IEcmascriptFormHolder
{
    int getFormHolderID();

    int getFormHolderType();

    int getFormHolderFormID();
}
