package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.util.key.IntIntKey;
import com.norlabex.common.util.key.IntIntStringKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IMuxStateHolder implementation for MUXing Form holders.  Form holders have "unified" state.  What
 * happens in one form engine is the result needed by the second.
 * 
 */
public class FormHolderState implements IMuxStateHolder{
    /**
     * This no inner FormID is useful when the formHolder doesn't currently have a particular
     * inner FormID active.  This will happen when some other process has popped down the actively
     * set formID.
     */
    public static final String NO_INNER_FORMID = "-1";
    /**
     * New inner forms are inserted at index 0, so index 0 always holds the most recently pushed
     * form of a stack.
     */
    private static final int TOP_OF_STACK = 0;
	
	/**
	 * Map containing inner FormID objects for each parentformID, form holderID pair.
	 * Key is an IntIntKey with parentFormID and formHolderID
	 */
	private Map unifiedStackMap;
	
	/**
	 * Whether the last processed popdown removed an inner form from a unified stack
	 */
	private boolean popdown;
	
	/**
	 * Map contains channel descriptors that
	 * will popdown the forms.  Key is channelID
	 */
	
	private Map[] channelCleanUpGraspMap = new Map[10];
	
	/**
	 * Sets up the unified form stack, creates a new one
	 */
	public FormHolderState() {
		unifiedStackMap = new HashMap();
		// The flag is shared by all channels. A popdown sets it, and the next RUN_FORM_IN_HOLDER
		// on any channel clears it.
		popdown = false;
	}
	
	/**
	 * Update the internal form holder model.
	 * returns the identical descriptor.
	 */
	public SendCommandDescriptor updateAndReturnCurrentState(int channelID, SendCommandDescriptor descriptor) {
		SendCommandDescriptor returnedDescriptor = null;
		// Only the single COMMAND_Transportable is read. Any command ID other than 68 or 692 gives
		// null, meaning nothing to distribute.
		COMMAND_Transportable command = (COMMAND_Transportable)descriptor.getTransportable();
		switch(command.CommandID) {
		    case 68:
		        // INSTANTIATE_FORM_DISPLAY, a popdown
		        returnedDescriptor = processPopdownCommand(command);
		        removePopdownFormDescriptorForChannel(channelID, descriptor);
		        break;
			case 692:
				// RUN_FORM_IN_HOLDER
				returnedDescriptor = processRunFormInHolder(command);
				addPopdownFormDescriptorForChannel(channelID, descriptor);
			    break;
			default:
				//leave the return descriptor null
		}
		return returnedDescriptor;
	}
	
	/**
	 * Return a list of formholder descriptors that will reset the form
	 * displayed on the formholder to the "original" state.
	 * 
	 * Since the state is "unified", we know that the state needs to show
	 * whatever is on top of the unified stack.  This method only pops down 
	 * forms that have been created on this this channel and the discards
	 * them.
	 */
	public List getStateCleanUpDescriptorsForChannel(int parentFormID, int componentID, int channelID) {
	    Map cleanUpDescriptors = channelCleanUpGraspMap[channelID];
	    List cleanUpGrasp = new ArrayList();
	    if(cleanUpDescriptors != null) {
		    Collection values = cleanUpDescriptors.values();
		    
		    // Values are copied into a list first. Processing each popdown removes its entry from
		    // this same map, and iterating the map directly while that happens would fail.
		    cleanUpGrasp.addAll(values);
		    
		    for(int i=0;i<cleanUpGrasp.size();i++) {
		        // Each stored popdown is processed as if it had arrived live. This drops its form
		        // from the unified stack and sets popdown.
		        cleanUpGrasp.set(i, updateAndReturnCurrentState(channelID, (SendCommandDescriptor)cleanUpGrasp.get(i)));
		    }
		    // The channel's record is dropped, so a second cleanup of the channel emits no
		    // popdowns.
		    channelCleanUpGraspMap[channelID] = null;
	    }
	    
	    // This must come after the popdowns, because it reads the stack left behind. It reruns
	    // whatever form other channels still have on top.
	    List runFormInHolder = runFormFromTopOfStack(parentFormID, componentID);
	    cleanUpGrasp.addAll(runFormInHolder);
	    
	    return cleanUpGrasp;
	}
	
	/**
	 * Runs the top form from the unified stack ASSUMING THAT THE TOP OF THE STACK MATCHES
	 * THE CALL TO getStateCleanUpDescriptorsForChannel(int, int, int);
	 *  
	 * @param parentFormID 
	 * @param componentID
	 * @return A list with a SendCommandDescriptor that runs the form on the top of the stack
	 */
	private List runFormFromTopOfStack(int parentFormID, int componentID) {
		List cleanupGrasp = new ArrayList();
		
		// An empty CommandCharArg makes processRunFormInHolder substitute the stack's top form.
		// With no stack for the pair, it stays empty.
		COMMAND_Transportable runFormInHolderCommand = createDefaultRunFormInHolderCommand(parentFormID, componentID);
		
		//run the run form merely to get an updated command out of it.
		SendCommandDescriptor runFormInHolderDescriptor = processRunFormInHolder(runFormInHolderCommand);
		
		COMMAND_Transportable processedRunFormInHolderCommand = (COMMAND_Transportable)runFormInHolderDescriptor.getTransportable();
		
		// Still empty means no stack exists for the pair, so no rerun is sent.
		if(processedRunFormInHolderCommand.CommandCharArg.length()!= 0)
			cleanupGrasp.add(runFormInHolderDescriptor);
		
		return cleanupGrasp;
	}
	
	/**
	 * Creates a command to run the formHolder
	 * @param parentFormID
	 * @param componentID
	 * @return a COMMAND_Transportable to run the formHolder
	 */
	private COMMAND_Transportable createDefaultRunFormInHolderCommand(int parentFormID, int componentID) {
		COMMAND_Transportable transportable = new COMMAND_Transportable();
		transportable.CommandArg = parentFormID;
		transportable.CommandArg2 = componentID;
		transportable.CommandCharArg = "";
		transportable.CommandID = 692;
		transportable.CommandCharArg2 = "1";
		
		return transportable;
	}

	/**
	 * Removes the run form in holder for a given channel, assumes that a popdown has already been
	 * processed.
	 * 
	 * @param channelID
	 * @param descriptor
	 */
	private void removePopdownFormDescriptorForChannel(int channelID, SendCommandDescriptor descriptor) {
		Map graspMap = channelCleanUpGraspMap[channelID];
		if(graspMap != null) {
			COMMAND_Transportable command = (COMMAND_Transportable)descriptor.getTransportable();
			// Popdowns carry the parent form ID as text in CommandCharArg and the inner form as an
			// int in CommandArg, the reverse of RUN_FORM_IN_HOLDER. The key is rebuilt so that it
			// matches the one stored on the run.
			int parentFormID = Integer.parseInt(command.CommandCharArg);
			int fhID = command.CommandArg2;
			String innerFormID = command.CommandArg + "";
			
			IntIntStringKey key = new IntIntStringKey(parentFormID, fhID, innerFormID);
			// A popdown this channel never ran has no entry, so nothing is removed.
			graspMap.remove(key);
		}
	}
	
	/**
	 * Adds a popdown descriptor to the channelCleanUpGraspMap.  The map is keyed by IntIntString, to ensure only one popdown
	 * form for a particular parent formID, formHolderID; innerFormID pair, is maintained by the state.
	 * 
	 * @param channelID Channel being processed
	 * @param descriptor Descriptor to add
	 */
	private void addPopdownFormDescriptorForChannel(int channelID, SendCommandDescriptor descriptor) {
		Map graspMap = channelCleanUpGraspMap[channelID];
		if(graspMap == null) {
			graspMap = new HashMap();
			channelCleanUpGraspMap[channelID] = graspMap;
		}
		
		COMMAND_Transportable command = (COMMAND_Transportable)descriptor.getTransportable();
		int parentFormID = command.CommandArg;
		int fhID = command.CommandArg2;
		String innerFormID = command.CommandCharArg;
		String componentType = command.CommandCharArg2 + "";
		
		// A run with no inner form records nothing, so cleanup never pops it down.
		if(innerFormID.length() > 0) {				
			SendCommandDescriptor popdownDescriptor = createPopdownDescriptor(parentFormID, fhID, innerFormID, componentType);
			IntIntStringKey key = new IntIntStringKey(parentFormID, fhID, innerFormID);
			graspMap.put(key, popdownDescriptor);
		}
	}
	
	/**
	 * Creates a popdown descriptor from all the passed in values
	 * @param parentFormID
	 * @param fhID
	 * @param innerFormID
	 * @param componentType
	 * @return A SendCommandDescriptor that will popdown the inner form
	 */
	private SendCommandDescriptor createPopdownDescriptor(int parentFormID, int fhID, String innerFormID, String componentType) {
		COMMAND_Transportable popdownCommand = new COMMAND_Transportable();
		// innerFormID must be numeric text. For example, inner "42", holder 3 and parent 7 give
		// CommandArg 42, CommandArg2 3 and CommandCharArg "7".
		popdownCommand.CommandArg = Integer.parseInt(innerFormID);
		popdownCommand.CommandArg2 = fhID;
		popdownCommand.CommandCharArg = parentFormID +"";
		popdownCommand.CommandCharArg2 = componentType;
		popdownCommand.CommandID = 68;
		
		return new SendCommandDescriptor(popdownCommand);
	}

	/**
	 * Removes innerFormID from unified stack
	 * @param command
	 */
	private SendCommandDescriptor processPopdownCommand(COMMAND_Transportable command) {
		int parentFormID = Integer.parseInt(command.CommandCharArg);
		int fhID = command.CommandArg2; 
		String innerFormID =  command.CommandArg + "";
		
		// Kept for the next RUN_FORM_IN_HOLDER, which uses it to decide whether to reuse the
		// stack's top instead of pushing.
		popdown = removeInnerFormID(parentFormID, fhID, innerFormID);
		
		return new SendCommandDescriptor(command);
	}

	/**
	 * Removes inner formID from the parentFormID, formHolderID pair
	 * 
	 * @return whether a popdown was actually performed
	 */
	private boolean removeInnerFormID(int parentFormID, int fhID, String innerFormID) {
		IntIntKey key = new IntIntKey(parentFormID, fhID);
		List unifiedStack = (List)unifiedStackMap.get(key);
		
		boolean popdown = false;
		if(unifiedStack != null) {
			boolean continueRemoving = false;
			do {
				// remove(Object) drops only one occurrence per call. The loop clears every copy,
				// since a stack can hold the same form more than once.
				continueRemoving = unifiedStack.remove(innerFormID);
			} while(continueRemoving);
			
			// Empty stacks are removed from the map, so any stack found there always has a top
			// entry.
			if(unifiedStack.size() == 0)
				unifiedStackMap.remove(key);
			
			// True whenever a stack existed for the pair, even if innerFormID was not in it.
			popdown = true;
		}
		
		return popdown;
	}

	/**
	 * creates or retrieves a unified stack by parentFormID and inner formHolder ID
	 * @param command
	 */
	private SendCommandDescriptor processRunFormInHolder(COMMAND_Transportable command) {
		int parentFormID = command.CommandArg;
		int fhID = command.CommandArg2;
		String innerFormID = command.CommandCharArg;
		
		List unifiedStack = getUnifiedStack(parentFormID, fhID);
		//if there's an active unified stack for this situation
		
		//if the call is for a pop-up but with a non-zero inner form that is already in the stack, 
		//we should attempt to "flatten" the stack and use the contents of the top  
		if (unifiedStack != null && 
			 (innerFormID.length() == 0 || 
			   ( unifiedStack.contains(innerFormID) && popdown )
			  )
			) {
			// The top is reused when the command names no form, or names a form already stacked
			// right after a popdown. For example, with stack ["5","3"], a popdown of "9" followed
			// by a run of "3" shows "5" and pushes nothing.
			innerFormID = (String)unifiedStack.get(TOP_OF_STACK);
		}
		else if(innerFormID.length() > 0){
			unifiedStack = createOrGetUnifiedStack(parentFormID, fhID);
			// Otherwise a named form is pushed even if it is already present. Running "3" without
			// a prior popdown turns ["5","3"] into ["3","5","3"].
			unifiedStack.add(TOP_OF_STACK, innerFormID);
		}
		
		// The command is rewritten in place, so the caller's transportable now names the form
		// actually shown, or stays empty if there is none.
		command.CommandCharArg = innerFormID;
		
		// Every run clears the flag, including one that changed nothing.
		popdown = false;
		
		return new SendCommandDescriptor(command);
	}

	/**
	 * Retrieves the unified stack or creates a new one based on the passed in 
	 * parent formID and formHolderID
	 * @return A list representing the unified stack, will never be null
	 */
	private List createOrGetUnifiedStack(int parentFormID, int fhID) {
		List unifiedStack = null;
		
		IntIntKey key = new IntIntKey(parentFormID, fhID);
		
		if(!unifiedStackMap.containsKey(key)) {
			unifiedStackMap.put(key,new ArrayList());
		}
		
		unifiedStack = (List)unifiedStackMap.get(key); 
		
		return unifiedStack;
	}
	
	/**
	 * Return a unified state stack for a parent formID, component ID pair
	 * 
	 * @return the unified stack that maps to an parentFormID, formHolderID pair, may return
	 * null if no such stack exists
	 */
	protected List getUnifiedStack(int parentFormID, int fhID) {
		IntIntKey key = new IntIntKey(parentFormID, fhID);
		// Null when no stack exists for the pair.
		List unifiedStack = (List)unifiedStackMap.get(key);
		return unifiedStack;
	}

	/**
	 * Does nothing.
	 */
	public void updateCurrentState(int channelID, SendCommandDescriptor sendCommandDescriptor) {
	}
}
