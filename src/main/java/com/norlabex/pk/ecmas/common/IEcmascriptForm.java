/*
 * Script type that exposes an IEcmascriptFormHolder through getFormHolder.
 */
package com.norlabex.pk.ecmas.common;

public interface IEcmascriptForm extends IEcmascriptType
{
    IEcmascriptFormHolder getFormHolder();
}
