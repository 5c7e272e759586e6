package com.norlabex.pk.bpd.grasp;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.jslib.JSException;

import com.norlabex.common.channel.dialogue.ListItemMap;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionParameters;
import com.norlabex.common.channel.http.requestTranslator.TransportableUtils;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.dialogue.SRGSParser.ParseResult;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.List;

/**
 * The GraspEvent derivative for Dialogue-specific classes.
 */
public class DialogueGraspEvent extends GraspEvent {
	
	/**
	 * The eventType String identifying the dialogue match action event.
	 */
	public static final String DIALOGUE_MATCH_ACTION_EVENT = "dlgMatchAction";

	/**
	 * The eventType String identifying the dialogue combo event
	 */
	public static final String DIALOGUE_COMBO_EVENT = "dlgCombo";
	
	public DialogueGraspEvent() { }	
	public DialogueGraspEvent(CLIENT_EVENT_Transportable t, IEventTranslator kernelInstance) {
		super(t, kernelInstance);
	}

	/**
	 * Resolves the sub object ID in the event.
	 * @param itemMap
	 * @return
	 */
	public boolean resolveSubObjectID(ListItemMap itemMap) {
		
		// -1 marks an unresolved sub object id. Param1 is then looked up in the item map and
		// accepted only when it maps to exactly one index. Zero or several matches leave the id
		// unchanged and return false.
		if (getSubObjectID() == -1) {
			int[] indices = itemMap.getIndices(getParam1());
			if (indices != null && indices.length == 1) {
				setSubObjectID(indices[0]);
				return true;
			}

			ShipsLog.out.asWarning("Sub object ID not resolved in grasp event! Param1: " + getParam1());
			
			if (indices == null) {
				ShipsLog.out.asWarning("Indices were null");				
			} else {
				ShipsLog.out.asWarning("Got " + indices.length + " indices");				
			}
			return false;
		}

		return true;
	}
	
	
	/**
	 * Checks whether the match action event is
	 * a grasp used to represent a match action.
	 * @return true if this is a match action event
	 */
	public boolean isMatchActionEvent() {
		
		if(getParam2() == null) {
			return false;
		}
		
		return getParam2().equals(DIALOGUE_MATCH_ACTION_EVENT);
	}
	
	/**
	 * Assuming this event is a match action event
	 * this function will execute the match action and store
	 * the result in the event.
	 * @param parentObject The parent client interface object for the form
	 * @return the event to process, or null if the operation failed
	 */
	public GraspEvent executeMatchAction(RecordDefinitionPrototype parentObject) {
		// Step 1: Marshall the paramerters.
		String matchActionInfoXMLString = getParam1();

		// With no match action info there is nothing to run, so the event is returned unchanged.
		// The same happens when the parent is not an ObjectDefinitionPrototype.
		if(matchActionInfoXMLString == null || matchActionInfoXMLString.equals("")) {
			return this;
		}
		if(!(parentObject instanceof ObjectDefinitionPrototype)) {
			ShipsLog.out.asError("Cannot execute match action because form owned by something that isn't a process.");
			return this;
		}
		
		ObjectDefinitionPrototype proto = (ObjectDefinitionPrototype)parentObject;
		MatchActionInfo info = new MatchActionInfo(matchActionInfoXMLString);
		try {
			ESValue[] args = MatchActionParameters.getArgValues(info, proto.getEvaluator());
			ESValue result = proto.callMatchActionProcedure(info.getProcRef(), args);
			
			// The match action procedure must return a ParseResult.
			ParseResult parseResult = (ParseResult)result.toJavaObject();

			// List selection events may carry multiple values.
			if(getEventType() == 6) {
				List values = parseResult.getValuesForMember("value");

				if(values.isEmpty()) {
					ShipsLog.out.asInfo("Did not find any values for list selection.");
					return null;
				}
				
				// For event type 6 a new multi event replaces this one, or null is returned when
				// there are no values.
				return generateMultiEvent(values);
			}
			String value = parseResult.getMember("value");
			
			ShipsLog.out.asInfo("Setting value from Match Action.\n\n Value = [" + value + "].\n");
	
			// Assuming the boolean element exists, we'll replace the data of this entry 
			// with the value returned from the plugin.
			setParam1(value);

			return this;
		} 
		catch (EcmaScriptException ee) {
			ShipsLog.out.asError(ee);
		}
		catch(GTXException gtxe)
		{
			ShipsLog.out.asError(gtxe);
		}
		catch(JSException e) {
			ShipsLog.out.asError(e);
		}
		
		// Script and GTX failures are logged and give null, so callers must treat null as failure
		// rather than reuse this event.
		return null;
	}
	
	/**
	 * Builds one event type 6 transportable per value, each carrying this event's parent id,
	 * object id and Param2. values must not be empty, because GraspMultiEvent reads its last
	 * element; executeMatchAction checks this first.
	 */
	private GraspEvent generateMultiEvent(List values) {
			
		ShipsLog.out.asInfo("Setting values from Match Action.\n\n Values = " + values.toString() + ".\n");

		CLIENT_EVENT_Transportable[] transports = new CLIENT_EVENT_Transportable[values.size()];
		
		for(int i = 0; i < values.size(); i++) {
			String value = (String)values.get(i);
			CLIENT_EVENT_Transportable ev = TransportableUtils.createCLIENT_EVENT_Transportable(
					  		     -1
							   , 6
							   , getParentID()
							   , getObjectID()
							   , value
							   , getParam2()
								);
			transports[i] = ev;
		}	
		
		return new GraspMultiEvent(transports, getEventTranslator());
	}
	
	/**
	 * Overrides the default list selection behaviour within the client interface grasp
	 * because dialogue lists are always select type lists (i.e. intrinsically multiselect
	 * based from the server side).
	 */
	public void performListSelection(ListDefinitionPrototype list)  throws EcmaScriptException {
		// Param1 is ignored here: the sub object is always selected, never deselected.
		list.selectItem(getSubObjectID(), true);
	}	
}
