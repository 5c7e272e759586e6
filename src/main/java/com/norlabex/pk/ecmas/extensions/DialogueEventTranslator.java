/*
 * Adjusts a dialogue event to the component it came from. Match-action events on a list box are
 * run against the form's parent object and their sub-object IDs resolved, and combo events have
 * their sub-object ID resolved. A null return signals that no usable event resulted.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.EventComponent;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.channel.dialogue.ListItemMap;
import com.norlabex.pk.bpd.grasp.DialogueGraspEvent;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.bpd.grasp.GraspMultiEvent;

import java.util.Map;

public class DialogueEventTranslator {

	public static GraspEvent translate(DialogueGraspEvent event, EventComponent component, FormPrototype prototype)
	{
		Map maps = prototype.getListItemMaps();
		ListItemMap map = null;
		if(maps != null)
		{
			// The item map is keyed by component name and stays null when the form has no maps or
			// none for this component.
			map = (ListItemMap)maps.get(component.getName());
		}
		if(event.isMatchActionEvent())
		{
			GraspEvent graspEvent = event.executeMatchAction(prototype.getParentObject());
			if((Object)component instanceof ListBox)
			{
				if (graspEvent != null && ((GraspMultiEvent)graspEvent).resolveSubObjectIDs(map))
					return graspEvent;
				else return null;
			}
		}
		if((Object)component instanceof Combo)
		{
			if(!event.resolveSubObjectID(map))
				return null;
		}
		// For a component that is not a list box, any match-action result is dropped and the
		// original event is returned.
		return event;
	}
}
