/*
 * Holds only public string fields, read and written directly: the affirmation question and text,
 * overall colours, and the text and colours of a positive and a negative choice.
 */
package com.norlabex.common.client.grasp;

public class AFFIRMATION_Transportable extends Transportable
{
	public String AffirmationQuestion;
	public String AffirmationText;
	public String Background;
	public String Foreground;
	public String NegativeBackground;
	public String NegativeForeground;
	public String NegativeText;
	public String PositiveBackground;
	public String PositiveForeground;
	public String PositiveText;

	public int code()
	{
		return 200;
	}
}

