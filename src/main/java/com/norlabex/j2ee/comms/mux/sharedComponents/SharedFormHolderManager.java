package com.norlabex.j2ee.comms.mux.sharedComponents;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class represents a FormHolderManager, Injecting a SendCommandDescriptor
 * previously popped up forms into the form holder
 */
public class SharedFormHolderManager implements ISharedComponentManager {
	/**
	 * All the forms that may be in play for a given channel in a FormHolder
	 */
	private List channelForms[] = new List[10];

	/**
	 * Unique identifier for the form holder
	 */
	private FormComponentIdentifier formHolderID;

	/**
	 * Construct a SharedFormHolder Manager
	 * 
	 * @param formHolderID
	 *            The form holder identified by the manager
	 */
	public SharedFormHolderManager(FormComponentIdentifier formHolderID) {
		// channelForms has 10 slots, so every channelID given to this manager must be 0 to 9.
		this.formHolderID = formHolderID;
	}

	/**
	 * Get descriptors designated to pop down all the forms that may be
	 * occupying the form holder
	 * 
	 * @param channelID
	 *            The channel whose popped up forms are to be popped down
	 * @return A list of descriptors each holding a popdown
	 *         COMMAND_Transportable, or null if the channel has no forms
	 */
	public List getCleanupGrasp(int channelID) {
		// Null rather than an empty list when the channel injected nothing or has been cleared.
		if (this.channelForms[channelID] == null
				|| this.channelForms[channelID].size() < 1)
			return null;

		Transportable[] popDownCommands = new Transportable[channelForms[channelID]
				.size()];
		Iterator i = this.channelForms[channelID].iterator();
		List ofDescriptors = new ArrayList();
		for (int count = 0; count < channelForms[channelID].size(); count++) {
			// Entries are the CommandCharArg strings stored by injectComponentContents. A
			// non-numeric entry makes parseInt throw NumberFormatException.
			String innerFormID = (String) i.next();
			int formIDToPopDown = Integer.parseInt(innerFormID);

			COMMAND_Transportable t = new COMMAND_Transportable();
			// 68 is the popdown that FormHolderState handles. CommandArg is the inner form,
			// CommandArg2 the holder's component ID, and CommandCharArg the parent form ID as
			// text, which FormHolderState parses back to an int.
			t.CommandID = 68;
			t.CommandArg = formIDToPopDown;
			t.CommandArg2 = formHolderID.getFormComponentID();
			t.CommandCharArg = formHolderID.getParentFormID() + "";
			t.CommandCharArg2 = "1";
			popDownCommands[count] = t;

			SendCommandDescriptor desc = new SendCommandDescriptor(t);
			ofDescriptors.add(desc);
		}
		return ofDescriptors;
	}

	/**
	 * Unimplemented
	 */
	public SendCommandDescriptor getComponentContents() {
		return null;
	}

	/**
	 * Return the formHolderID
	 */
	public FormComponentIdentifier getComponentIdentifier() {
		return formHolderID;
	}

	/**
	 * Add a SendCommandDescriptor all INSTANTIATE_FORM_DISPLAY (popup)
	 * commands have their stored descriptors added to the list
	 * 
	 * @param poppedUpForms
	 *            A descriptor of the commands that popped up forms
	 */
	public void injectComponentContents(int channelID,
			SendCommandDescriptor poppedUpForms) {
		// 14 is the command transport code
		if (poppedUpForms.getTransportCode().intValue() == 14) {
			// Only transport code 14 is stored. Every transportable in the descriptor must be a
			// COMMAND_Transportable, or the cast fails.
			List transportables = poppedUpForms.getTransportablesList();
			Iterator itr = transportables.iterator();
			while (itr.hasNext()) {
				COMMAND_Transportable t = (COMMAND_Transportable) itr.next();

				// Created on the first command, so a channel that injected nothing stays null.
				if (channelForms[channelID] == null)
					channelForms[channelID] = new ArrayList();

				// Duplicates are kept, so a form injected twice is popped down twice.
				channelForms[channelID].add(t.CommandCharArg);
			}
		}
	}

	/**
	 * reset all the stored popdowns sent to the form holder
	 */
	public void removeComponentContents(int channelID) {
		// Nulling the slot makes getCleanupGrasp return null for this channel afterwards.
		channelForms[channelID] = null;
	}

	/**
	 * Retreive the channel forms map, this method MAY ONLY BE CALLED BY UNIT
	 * TESTS TO VERIFY STRUCTURE OF SharedFormHolderManager
	 */
	List[] _getTestChannelForms() {
		ShipsLog.out
				.asError("Invalid runtime method _getTestChannelForms called, should only be used by unit tests");
		return channelForms;
	}
}
