package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataZone;
import com.norlabex.common.bpd.base.DataZoneEntry;
import com.norlabex.common.bpd.base.DataZoneNode;
import com.norlabex.common.bpd.base.DataZoneReference;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GTDataZonePrototype;

/**
 * DataZone Node reference object. On entry it sets the logical names of the
 * DataZone entries on the session's DataZone object.
 * 
 */
public class DataZoneNodeReference extends com.norlabex.pk.nav.ExecutableReference {

	private static final long serialVersionUID = 5234044481562682758L;
	


	public DataZoneNodeReference(DataZoneNode dataZoneNo, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
		super(dataZoneNo, ownerProcess, interpreter);
	}

	/**
	 * Logs entry, then copies each entry's logical name onto the session DataZone prototype under
	 * the entry's key. If no prototype can be obtained, only the entry is logged.
	 */
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
		ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for DataZoneNode[{0}]");

		logNodeIn();

		GTDataZonePrototype sessionDataZone = getDataZonePrototype();

		if(sessionDataZone != null) {
			DataZoneEntry[] entries = getDataZoneEntries();

			/*************************************************************************** 
			 *  Update the Data Zone objects logical name keys with the actual objects
			 *	  from session
			 *****************************************************************************/
			for(DataZoneEntry entry : entries) {
				sessionDataZone.setLogicalName(entry.getKey(), entry.getLogicalName());
			}
		}
	}
	
	/**
	 * Get the data Zone protoTpe. First try session, if not there then create new one
	 * @return {@link GTDataZonePrototype}
	 */
	private GTDataZonePrototype getDataZonePrototype(){
		// The prototype is created once per session and reused, so later DataZone nodes update the
		// same object.
		GTDataZonePrototype dataZonePrototype = session.getDataZonePrototype();
		
		if(dataZonePrototype == null) {			
			/**
			 * Set the DataZonePrototype in the session
			 */
			DataZone dataZone = getDataZone();
			try {
				// On failure the error is logged and null is returned. Nothing is stored in the
				// session, so the next entry tries again.
				dataZonePrototype = (GTDataZonePrototype) evaluator.newInstance(dataZone);
				session.setDataZonePrototype(dataZonePrototype);
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError("Exception creating DataZone object: " + e.getMessage());
			}
		}
		
		return dataZonePrototype;
	}

	private DataZoneEntry[] getDataZoneEntries() {
		DataZone dataZone = getDataZone();
		return dataZone.getDzEntries();
	}
	
	/**
	 * Get the DataZone
	 */
	private DataZone getDataZone(){
		// The nav node is the DataZoneNode given to the constructor.
		DataZoneNode dataZoneNode = (DataZoneNode) getNavNode();
		DataZoneReference dataZoneReference = dataZoneNode.getDataZoneReference();
		return dataZoneReference.getDataZone();
	}
	
	
} /*** End of Source: DataZoneNodeReference.java ***/
