/*
 * Copies group data between the security layer's RuntimeGroup and the script-side
 * GTGroupPrototype. The same four fields, ID, name, description and master, move in each
 * direction.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Interpreter.Evaluator;

import com.norlabex.common.security.RuntimeGroup;

public class GroupUtil {
	public static GTGroupPrototype convertToGroupPrototype(Evaluator evaluator, RuntimeGroup runtimeGroup) {
		GTGroupPrototype group = new GTGroupPrototype(null, evaluator);
		group.setGroupID(runtimeGroup.ID);
		group.setGroupName(runtimeGroup.groupname);
		group.setGroupDescription(runtimeGroup.description);
		group.setMaster(runtimeGroup.master);
		return group;
	}

	public static RuntimeGroup convertToRuntimeGroup(GTGroupPrototype group) {
		// Every field copied below is overwritten after construction, so the result carries only
		// the group's own values for them.
		RuntimeGroup runtimeGroup = new RuntimeGroup("", "");
		runtimeGroup.ID = group.getGroupID();
		runtimeGroup.groupname = group.getGroupName();
		runtimeGroup.description = group.getGroupDescription();
		runtimeGroup.master = group.getMaster();
		return runtimeGroup;
	}

}
