package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Form;
import java.util.HashMap;
import java.util.List;

public class FormDialogueInfo
{
	public FormDialogueInfo(Form arg0, List arg1, HashMap arg2, int arg3, boolean arg4, HashMap arg5, List arg6)
	{
	}

	public FormDialogueInfo(Form arg0, Object arg1, int arg2, boolean arg3, HashMap arg4)
	{
	}
}
