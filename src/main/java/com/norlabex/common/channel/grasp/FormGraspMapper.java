package com.norlabex.common.channel.grasp;

import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.interfaces.IRepresentation;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;
import com.norlabex.common.channel.builder.IForm;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.pk.bpd.grasp.LocalisedForm;
import java.util.List;
import java.util.Map;

public class FormGraspMapper
{
	private boolean formCacheable;

	public FormGraspMapper(LocalisedForm arg0, String arg1, Object arg2, Object arg3)
	{
	}

	public IRepresentation chooseRepresentation(IRepresentationReference[] arg0, String arg1)
	{
		return null;
	}

	public IRepresentation findDefaultRepresentation(FormItem arg0, String arg1)
	{
		return null;
	}

	public String findFormPlatformRepresentation(String arg0)
	{
		return null;
	}

	public FORM_HEAD_Transportable getFormHead()
	{
		return null;
	}

	public Object getFormItem(String arg0)
	{
		return null;
	}

	public Map getFormItemsMap()
	{
		return null;
	}

	public String getFormRepresentation()
	{
		return null;
	}

	public int getID()
	{
		return 0;
	}

	public ImageDescriptor getImageDescriptor(int arg0, String arg1)
	{
		return null;
	}

	public TransportableLists getTransportableLists()
	{
		return null;
	}

	public List getTransportableListsList()
	{
		return null;
	}

	public boolean isFormCacheable()
	{
		return formCacheable;
	}

	public com.norlabex.common.channel.builder.IForm processForm(IForm arg0, int arg1, String arg2, boolean arg3)
	{
		return null;
	}

	public void setFormCacheable(boolean formCacheable)
	{
		this.formCacheable = formCacheable;
	}

	public void setImageDescriptor(int arg0, int arg1, String arg2, ImageDescriptor arg3)
	{
	}
}
