/*
 * Carries one question under transport code 218: its short, full and info texts with their column
 * strings, its X and Y position, flags, locale and script IDs, and its three area forms and its
 * before and after action lists.
 */
package com.norlabex.common.client.grasp;

public class QUESTION_Transportable extends Transportable
{
	public String AfterActionList;
	public String BeforeActionList;
	public int Flags;
	public String InfoAreaForm;
	public int LocaleID;
	public String MainAreaForm;
	public String QuestionFull;
	public String QuestionFullCol;
	public int QuestionID;
	public String QuestionInfo;
	public String QuestionInfoCol;
	public String QuestionShort;
	public int QuestionX;
	public int QuestionY;
	public String ResponseAreaForm;
	public int ScriptID;

	public int code()
	{
		return 218;
	}
}

