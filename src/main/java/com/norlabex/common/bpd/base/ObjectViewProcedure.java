/*
 * Places a procedure in an object view as a button, holding the procedure reference and the button
 * definition, each null until set.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewProcedure</code> of the business process model.
 */
public class ObjectViewProcedure extends ObjectViewItem
{
	private Button button;
	private ProcedureReference procedure;

	public Button getButton()
	{
		return button;
	}

	public ProcedureReference getProcedure()
	{
		return procedure;
	}

	public void setButton(Button value)
	{
		this.button = value;
	}

	public void setProcedure(ProcedureReference value)
	{
		this.procedure = value;
	}
}
