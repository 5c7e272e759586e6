/*
 * Form type that creates instances from a kernel, a form, a frame, a form id and a cache flag.
 */
package com.norlabex.pk.ecmas.common;

import com.norlabex.common.bpd.base.Form;

public interface IClientFormType extends IClientType
{
	IClientFormInstance newInstance(IEventTranslator kernel, Form form, String frame, int formID, boolean isCachable);

}
