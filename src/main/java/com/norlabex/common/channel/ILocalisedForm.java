package com.norlabex.common.channel;

import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;

/**
 * A form sent to a client in one locale.
 */
public interface ILocalisedForm
{
	FORM_HEAD_Transportable getFormHead();
}
