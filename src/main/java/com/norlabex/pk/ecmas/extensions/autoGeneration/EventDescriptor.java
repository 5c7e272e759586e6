/*
 * Thin wrapper that exposes only the name of an event definition reference, for transitions and
 * process event signature lists.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration;

import com.norlabex.common.auto.ICommonEventDescriptor;
import com.norlabex.common.bpd.base.EventDefinitionReference;

public class EventDescriptor implements ICommonEventDescriptor {
	private EventDefinitionReference eventDefinition;

	public EventDescriptor(EventDefinitionReference aEventDefinition) {
		eventDefinition = aEventDefinition;
	}

	public String getName() {
		return eventDefinition.getName();
	}
}
