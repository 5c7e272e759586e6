/*
 * A field definition with a Bind array, set whole by setBinds or grown one entry at a time by
 * addBind.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormField</code> of the business process model.
 */
public class FormField extends FieldDefinition
{
	private Bind[] binds;

	public void addBind(Bind value)
	{
		// A null array counts as empty, so the first add yields length 1.
		Bind[] grown = new Bind[binds == null ? 1 : binds.length + 1];
		if (binds != null)
		{
			System.arraycopy(binds, 0, grown, 0, binds.length);
		}
		grown[grown.length - 1] = value;
		binds = grown;
	}

	public Bind[] getBinds()
	{
		return binds;
	}

	public void setBinds(Bind[] value)
	{
		this.binds = value;
	}
}
