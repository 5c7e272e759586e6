/*
 * Adapts the base layout manager builder so that procedures are loaded incrementally and a
 * deprecated superclass type definition is replaced by its current one.
 */
package com.norlabex.pk.comms;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.interfaces.ILayoutManagerObject;
import com.norlabex.common.bpd.interfaces.IProcedure;
import com.norlabex.common.bpd.interfaces.ITypeDefinition;
import com.norlabex.common.layoutManager.builder.BaseLayoutManagerBuilder;

public class LayoutManagerBuilder extends BaseLayoutManagerBuilder {

	public LayoutManagerBuilder(ILayoutManagerObject layoutManager) {
		super(layoutManager);
	}
	
	/**
	 * Both casts assume the layout manager is an ObjectDefinition and the procedure a Procedure;
	 * any other implementation throws ClassCastException here.
	 */
	protected void populateProcedure(IProcedure procedure, ILayoutManagerObject layoutManager) {
		IncrementalLoader.loadProcedure((ObjectDefinition) layoutManager, (Procedure) procedure);
	}
	
	protected ITypeDefinition resolveTypeDefinition(ILayoutManagerObject currentLayoutManager) {
	    
	    ITypeDefinition typeDefinition = currentLayoutManager.getISuperclass().getITypeDefinition();
	    if (typeDefinition instanceof Referenceable) {
	        Referenceable def = (Referenceable) typeDefinition;
            // A deprecated superclass definition is looked up again by its logical URL, so layouts
            // build against the current definition; a non-Referenceable definition is returned
            // unchanged.
            if (def.getDeprecated()) {
                typeDefinition = Locator.getInstance().findQualifiedTypeDefinition(typeDefinition.getLogicalUrl());
            }
	    }
		return typeDefinition;
	}

}
