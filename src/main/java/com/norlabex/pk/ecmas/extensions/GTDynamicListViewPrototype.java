package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.GTDynamicListView;
import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;

/**
 * Builds a ViewDefinition while a script runs, from GTListColumn objects passed to addColumn.
 */
public class GTDynamicListViewPrototype extends GTBuiltInPrototype {

	private static final long serialVersionUID = -2514169663231550908L;

	private static final String ADD_COLUMN_SIGNATURE = "addColumn() requires 1 GTListColumn parameter";
	
	private ViewDefinition viewDefinition;

	/**
	 * Constructor
	 * @param prototype
	 * @param evaluator
	 */
	public GTDynamicListViewPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
		initialiseViewDefinition();
	}

	private void initialiseViewDefinition() {
		viewDefinition = new ViewDefinition();
		// A fresh type id is allocated for every instance, including the master prototype.
		viewDefinition.setConstructorIndex(Locator.getInstance().allocateTypeId());
		viewDefinition.setName("DynamicView");
	}
	
	/**
	 * Execute the method represented by this object.
	 * @param evaluator Evaluator object.
	 * @param target The instance against which the function is acting.
	 * @param functionName Property that contains this function.
	 * @param arguments Array of arguments used with this invocation.
	 * @return An ESValue that represents the result of applying this function on
	 * the instance object.
	 */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, 
			                      String functionName, ESValue[] arguments) 
			throws EcmaScriptException, NoSuchMethodException  {
		// Unknown function names do nothing and return undefined rather than raising
		// NoSuchMethodException.
		final ESValue retVal = ESUndefined.theUndefined;
		int functionHash = functionName.hashCode();

		// The name and its hash must both match, the same pairing used by the matchesTypename
		// methods.
		if (functionName.equals("addColumn") && 
				functionHash == GTDynamicListView.esIMaddColumnHash)
		{
			// Exactly one argument, and it must be a GTListColumn object.
			if(arguments.length != 1 || !(arguments[0] instanceof GTListColumnPrototype))
		 		throw new EcmaScriptException(ADD_COLUMN_SIGNATURE); 

			addColumn((GTListColumnPrototype)arguments[0]);
		}
		return retVal;
	}

	protected void addColumn(GTListColumnPrototype column) {
		ListColumn listColumn = column.getListColumn();
		viewDefinition.addListColumn(listColumn);
	}

	/**
	 * Set the scope of this object.
	 * @param form
	 */
	protected void setScope(Form form)
	{	
		ObjectDefinition containingObject = form.getContainingObject();
		viewDefinition.setContainingObject(containingObject);
	}
	
	/**
	 * Return the viewDefinition that this prototype represents.
	 */
	public ViewDefinition getViewDefinition()
	{
		return viewDefinition;
	}

}
