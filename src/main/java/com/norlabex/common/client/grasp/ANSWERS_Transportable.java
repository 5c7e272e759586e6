/*
 * Holds one answer's public fields, used directly with no accessors: IDs, text, hint, position,
 * type, flags, locale and linked question and script. code() is always 201.
 */
package com.norlabex.common.client.grasp;

public class ANSWERS_Transportable extends Transportable
{
	public int AnswerAid;
	public int AnswerID;
	public int AnswerNextQid;
	public String AnswerText;
	public int AnswerType;
	public int AnswerX;
	public int AnswerY;
	public String FieldName;
	public String FileName;
	public int Flags;
	public String HintText;
	public int LocaleID;
	public int QuestionID;
	public int ScriptID;
	public int SysDest;

	public int code()
	{
		return 201;
	}
}

