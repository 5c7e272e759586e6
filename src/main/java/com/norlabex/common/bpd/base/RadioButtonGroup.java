package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RadioButtonGroup</code> of the business process model.
 */
public class RadioButtonGroup extends CompoundComponent
{
	private int numberRadioLabels;
	private RadioLabel[] radioLabels;

	public int getNumberRadioLabels()
	{
		return numberRadioLabels;
	}

	public RadioLabel getRadioLabel(int index)
	{
		return radioLabels[index];
	}
}
