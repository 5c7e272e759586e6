package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Prompt;

import java.io.Serializable;

/**
 * A prompt set on a component of a form while the session runs, at a position among the
 * component's prompts (-1: after them).
 */
public class DynamicPrompt implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int cmpID;
	private final int position;
	private final transient Prompt prompt;

	public DynamicPrompt(int cmpID, int position, Prompt prompt)
	{
		this.cmpID = cmpID;
		this.position = position;
		this.prompt = prompt;
	}

	public DynamicPrompt(int cmpID, Prompt prompt)
	{
		this(cmpID, -1, prompt);
	}

	public int getCmpID()
	{
		return cmpID;
	}

	public int getPosition()
	{
		return position;
	}

	public Prompt getPrompt()
	{
		return prompt;
	}
}
