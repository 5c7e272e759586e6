package com.norlabex.httpClient.utils;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.util.key.IntIntKey;

import java.util.List;

/**
 * Holds the collected list of commands in the order that they will be processed.
 */
public class CommandHolder {
	
	/**
	 * All five lists are kept by reference, not copied. Inner forms created from tab selections
	 * are inserted into the caller's run list.
	 */
	private final ISendCommandDescriptorsList commandDescriptors;
	/** The transportables used to run the inner form if any **/
	private final List runFormInFormHolderCommandTransportables;
	/** The tranportables used to run the form if any. **/
	private final List runFormAsPopupFormCommandTransportables;
	/** The transportables used to hide the forms if any. **/
	private final List popDownCommandTransportables;
	/** The transportables used to set the active tab if any. Used to create inner forms. **/
	private final List setActiveTabCommandTransportables;

	/**
	 * Construct an holder for all the commands to be executed in this cycle.
	 * @param commandDescriptors The command descriptors that result from running the command transportables.
	 * @param runFormInFormHolderCommandTransportables Any run form command transportables.
	 * @param runFormAsPopupFormCommandTransportables Any run form as popup form command transportables. 
	 * @param popDownInTabbedHolderCommandTransportables Any pop down command transportables.
	 * @param setActiveTabCommandTransportables Any set active tab command transportables.
	 */
	public CommandHolder(final ISendCommandDescriptorsList commandDescriptors, final List runFormInFormHolderCommandTransportables,
			   final List runFormAsPopupFormCommandTransportables, final List popDownInTabbedHolderCommandTransportables,
			   final List setActiveTabCommandTransportables) {
		
		this.commandDescriptors = commandDescriptors;
		this.runFormInFormHolderCommandTransportables = runFormInFormHolderCommandTransportables;
		this.runFormAsPopupFormCommandTransportables = runFormAsPopupFormCommandTransportables;
		this.popDownCommandTransportables = popDownInTabbedHolderCommandTransportables;
		this.setActiveTabCommandTransportables = setActiveTabCommandTransportables;
	}

	/**
	 * @return The command descriptors that result from running the command transportables.
	 */
	public ISendCommandDescriptorsList getCommandDescriptors() {
		return this.commandDescriptors;
	}
	
	/**
	 * @param sessionState The session state, may be null.
	 * @return Any run form command transportables. If the sessionState is null no inner forms are
	 * created from tab selections.
	 */
	public List getRunFormInFormHolderCommandTransportables(ISessionState sessionState) {
		// With a null state the list is returned as collected. Otherwise tab commands are
		// processed on every call; isFormSent checks the queued list, so forms already queued are
		// not added again.
		if (sessionState == null) {
			return this.runFormInFormHolderCommandTransportables;
		}
		createInnerFormsFromTabSelects(sessionState);
		return this.runFormInFormHolderCommandTransportables;
	}

	/**
	 * @param sessionState The session state.
	 * @param parentFormID The parent id of the inner form.
	 * @param formID The id of the inner form.
	 * @param windowID The id of the window it is going into.
	 * @return True if the inner form has already been sent or is already queued to be run.
	 */
	private boolean isFormSent(ISessionState sessionState, int parentFormID, int formID, String windowID) {
		// Forms the session already sent count first; after that, commands queued in this holder
		// are checked.
		if (sessionState.isInnerFormSent(parentFormID, formID, windowID)) {
			return true;
		}
		String formIDString = String.valueOf(formID);
		for (int i=0 ; i < this.runFormInFormHolderCommandTransportables.size(); i++) {
			COMMAND_Transportable t = (COMMAND_Transportable)this.runFormInFormHolderCommandTransportables.get(i);
			// Command 300 matches on the numeric CommandArg; 692 and 716 match on CommandCharArg,
			// e.g. form 3 matches "3".
			switch(t.CommandID) {
			case  300  :
				if (t.CommandArg == formID) {
					return true;
				}
				break;
			case  692  :
			case 716 :
				if (t.CommandCharArg.equals(formIDString)) {
					return true;
				}
				break;
			}
		}
		return false;
	}
	/**
	 * Discover which tabs have been selected and create inner forms for any that have not already had them created.
	 * @param sessionState The all knowing session state.
	 */
	private void createInnerFormsFromTabSelects(ISessionState sessionState) {
		// New run commands go to the front, in tab-command order: two of them land at index 0 and
		// 1, ahead of the commands already collected.
		int insertionIndex = 0;
		for (int i = 0; i < this.setActiveTabCommandTransportables.size(); i++) {
			COMMAND_Transportable t = (COMMAND_Transportable)this.setActiveTabCommandTransportables.get(i);
			if (t.CommandID == 695){
			    // 695 asks the session for the active form. 724 takes the tab index from
			    // CommandCharArg instead.
			    int innerFormID = sessionState.getActiveFormIDForTabbedHolder(t.CommandArg, t.CommandArg2);
				if (!isFormSent(sessionState, t.CommandArg, innerFormID, t.WindowID)) {
				    IntIntKey key = new IntIntKey(t.CommandArg, t.CommandArg2);
					int tabIndex = sessionState.getActiveTabForTabbedHolder(key);
					COMMAND_Transportable runFormInHolderTransportable = createRunTransportable(t, innerFormID, tabIndex);
					// Once inserted, a later tab command for the same form finds it through
					// isFormSent and is not queued twice.
					this.runFormInFormHolderCommandTransportables.add(insertionIndex, runFormInHolderTransportable);
					insertionIndex++;
				}
			}
			else 
			if (t.CommandID == 724) {
				int expandedTab = -1;
				try {
					 // A null or non-numeric CommandCharArg throws here, and that tab command is
					 // skipped.
					 expandedTab = Integer.parseInt(t.CommandCharArg);
					 int innerFormID = sessionState.getTabFormIDForTabbedHolder(t.CommandArg, t.CommandArg2, expandedTab);
					if (!isFormSent(sessionState, t.CommandArg, innerFormID, t.WindowID)) {
						COMMAND_Transportable runFormInHolderTransportable = createRunTransportable(t, innerFormID, expandedTab);
						this.runFormInFormHolderCommandTransportables.add(insertionIndex, runFormInHolderTransportable);
						insertionIndex++;
					}
				} catch (NumberFormatException nfe) {
					// no valid tab index, nothing to create
				}
			}
		}
	}

    private COMMAND_Transportable createRunTransportable(COMMAND_Transportable t, int innerFormID, int tabIndex) {
    	COMMAND_Transportable runFormInHolderTransportable = new COMMAND_Transportable();
    	// Built as 716 so isFormSent recognises it by the inner form ID string. CommandCharArg2
    	// carries the tab index.
    	runFormInHolderTransportable.CommandID = 716;
    	runFormInHolderTransportable.CommandArg = t.CommandArg;
    	runFormInHolderTransportable.CommandArg2 = t.CommandArg2;
    	runFormInHolderTransportable.CommandCharArg = String.valueOf(innerFormID);
    	runFormInHolderTransportable.CommandCharArg2 = String.valueOf(tabIndex);
    	runFormInHolderTransportable.WindowID = t.WindowID;
    	
    	return runFormInHolderTransportable;
    }
    
	/**
	 * @return the runFormAsPopupFormCommandTransportables
	 */
	public List getRunFormAsPopupFormCommandTransportables() {
		return this.runFormAsPopupFormCommandTransportables;
	}

	/**
	 * @return the popDownCommandTransportables
	 */
	public List getPopDownCommandTransportables() {
		return this.popDownCommandTransportables;
	}

}
