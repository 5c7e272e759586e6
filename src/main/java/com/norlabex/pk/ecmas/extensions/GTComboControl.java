/*
 * Combo-box control that adds a selection handler and a dialogue-extension method to the list-view
 * control. A client selection event clears the selection of a ListDefinitionPrototype source, then
 * selects the one index the event carries. All other script methods pass through to
 * GTListViewControl.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.SelectableControl;
import com.norlabex.pk.ecmas.extensions.dialogue.GTInputDialogueExtension;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

public class GTComboControl extends GTListViewControl implements SelectableControl, com.norlabex.pk.ecmas.extensions.IDialogueComponent {
	private static final long serialVersionUID = -3755272268532085733L;

	public GTComboControl(FormPrototype fPrototype, int componentID) {
		super(fPrototype, componentID);
		
	}

	/**
	 * Sources that are not a ListDefinitionPrototype are ignored. An index of -1 stops after
	 * deselectAll, so no item is reselected.
	 */
	public void onSelectionEvent(IClientInterfaceEvent clientEvent, ESValue source) throws EcmaScriptException {
		if (source instanceof ListDefinitionPrototype) {
			ListDefinitionPrototype list = (ListDefinitionPrototype)source;
			// deselect all list items, then select the item chosen on the client
			list.deselectAll(true);

			int selectedIndex = clientEvent.getSubObjectID();
			if (selectedIndex != -1)
				list.selectItem(clientEvent.getSubObjectID(), true);
		}
	}
	
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String esMethodname, int methodHashCode, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;

		// Matched by name only, with no hash check. Each call builds a new
		// GTInputDialogueExtension around this control.
		if (esMethodname.equals("getDialogueExtension")) {
			retval = getDialogueExtension();
		}
		else {
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, esMethodname, methodHashCode, arguments);
		}
		
		return retval;
	}

	private GTInputDialogueExtension getDialogueExtension() {
		return new GTInputDialogueExtension(this, formPrototype.getEvaluator());
	}
	
	public void sendControl(String attrName, String value) throws EcmaScriptException {
		super.sendControl(attrName, value);
	}
}
