/*
 * Builds FormComponentIdentifier keys from two kinds of incoming transportables, a tree value or a
 * run-form-in-holder command, using static methods that keep no state.
 */
package com.norlabex.j2ee.comms.mux.sharedComponents;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.FORM_TREE_VALUE_Transportable;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * Helper factory creates FormComponentIdentifier's, this class is devoid of
 * state
 * 
 */
public class FormComponetIdentifierFactory {
	public static FormComponentIdentifier createFormComponentIdentifier(
			FORM_TREE_VALUE_Transportable transportable) {
		int formID = transportable.FormID;
		int treeID = transportable.ObjectID;

		return new FormComponentIdentifier(
				formID, treeID, transportable.ObjectName);
	}

	public static FormComponentIdentifier createFormComponentIdentifier(
			COMMAND_Transportable transportable) {
		// 692 is the RUN_FORM_IN_HOLDER command
		if (transportable.CommandID != 692) {
			ShipsLog.out
					.asError("FCIF 20: Cannot create a FormComponentIdentifier for a COMMAND_Transportable which is not RUN_FORM_IN_HOLDER");
			// Any command other than 692 is logged and yields null, so callers must check for null
			// before using the result as a key.
			return null;
		}

		int formID = transportable.CommandArg;
		int formHolderID = transportable.CommandArg2;

		// The command carries no name, so the identifier's name is empty.
		return new FormComponentIdentifier(
				formID, formHolderID, "");
	}
}
