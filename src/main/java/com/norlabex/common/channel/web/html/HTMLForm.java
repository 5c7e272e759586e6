package com.norlabex.common.channel.web.html;

import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.builder.ScriptSeparationAppendable;

public class HTMLForm
{
	public HTMLForm(IFormDescriptor arg0, ISessionState arg1, int arg2, int arg3, Object arg4, IPageBuilder arg5, Object arg6, Object arg7, boolean arg8)
	{
	}

	public HTMLForm(IFormDescriptor arg0, ISessionState arg1, int arg2, int arg3, Object arg4, IPageBuilder arg5, Object arg6, String arg7, boolean arg8)
	{
	}

	public void getMarkupAsInner(int arg0, int arg1, ScriptSeparationAppendable arg2)
	{
	}

	public void getMarkupAsPopup(ScriptSeparationAppendable arg0)
	{
	}
}

