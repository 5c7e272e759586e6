package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormItem;

public class FormHolderComponentDialogueInfo
{
	public FormHolderComponentDialogueInfo(Form arg0, FormItem arg1, int arg2, String arg3, ThreadIdentifier arg4)
	{
	}
}
