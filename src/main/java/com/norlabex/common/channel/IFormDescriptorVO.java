/*
 * A form value object that carries only its form head transportable.
 */
package com.norlabex.common.channel;

import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;

public interface IFormDescriptorVO
{
	FORM_HEAD_Transportable getFormHead();
}

