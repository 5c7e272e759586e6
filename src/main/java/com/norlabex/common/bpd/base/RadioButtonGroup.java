package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RadioButtonGroup</code> of the business process model.
 */
public class RadioButtonGroup extends CompoundComponent
{
	private RadioLabel[] radioLabels;

	public int getNumberRadioLabels()
	{
		return radioLabels == null ? 0 : radioLabels.length;
	}

	public RadioLabel getRadioLabel(int index)
	{
		return radioLabels[index];
	}
}
