package com.norlabex.common.auto;

import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import java.util.Collection;
import java.util.Map;

public class CommonFormGenerator2
{
	public Object createForm(FormDescriptor arg0, ObjectViewDescriptor arg1)
	{
		return null;
	}

	public Object generateDefaultFormForSingleProcess(FormDescriptor arg0, ICommonProcessDescriptor arg1, ObjectViewDescriptor arg2)
	{
		return null;
	}

	public Map getCurrentBindMapping()
	{
		return null;
	}

	public Collection getCurrentProcedures()
	{
		return null;
	}

	public Collection getFormHolderBinds()
	{
		return null;
	}
}

