/*
 * Acts as the factory for grasp forms: each newInstance call builds a new GraspForm tied to this
 * type.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.io.Serializable;

/**
 * Implements the IClientFormType interface for grasp based form types.
 *
 */
public class GraspFormType implements IClientFormType, Serializable {
	
	private static final long serialVersionUID = -8196469472598431416L;

	public IClientFormInstance newInstance(IEventTranslator kernelInstance, Form form, String target, int formId, boolean isMainScreen) { 
		// Passing this lets the new form's getType() return this same type object.
		return new GraspForm(kernelInstance, form, target, formId, isMainScreen,this); 
	}	

}
