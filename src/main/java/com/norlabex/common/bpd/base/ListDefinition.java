package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.base.initialise.ListDefinitionInitialiser;
import org.w3c.dom.Node;

/**
 * Definition element <code>ListDefinition</code> of the business process model.
 */
public class ListDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private RecordDefinitionReference[] recordTypes;

	public ListDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public ListDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	public int getNumberRecordTypes()
	{
		return recordTypes == null ? 0 : recordTypes.length;
	}

	public RecordDefinitionReference getRecordType(int index)
	{
		return recordTypes[index];
	}

	/**
	 * @return the record types the list holds; none for a list of plain values
	 */
	public RecordDefinitionReference[] getRecordTypes()
	{
		return recordTypes == null ? new RecordDefinitionReference[0] : recordTypes;
	}

	/**
	 * Makes the definition ready for use after it was read or changed, with the initialiser of its
	 * kind.
	 * @throws InitialisationException when something it names cannot be found
	 */
	public void initialise() throws InitialisationException
	{
		new ListDefinitionInitialiser().initialise(this);
	}
}
