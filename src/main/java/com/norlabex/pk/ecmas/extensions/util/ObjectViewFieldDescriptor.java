/*
 * Adapts an ObjectViewField from the definition model to the ICommonObjectViewField interface. One
 * constructor wraps an existing field and builds descriptor wrappers for whichever parts it has:
 * field, nested view, compound component and form holder bind. The other builds a new
 * ObjectViewField around an existing field descriptor. Most accessors read or write the wrapped
 * field directly, while the wrappers serve the interface getters.
 * updateFormHolderBindDataFlowEntries rewrites the bind's data flow source names in place.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.ICommonCompComponentDescriptor;
import com.norlabex.common.auto.ICommonFieldDescriptor;
import com.norlabex.common.auto.ICommonFormCompDescriptor;
import com.norlabex.common.auto.ICommonFormDescriptor;
import com.norlabex.common.auto.ICommonFormHolderBind;
import com.norlabex.common.auto.ICommonObjectView;
import com.norlabex.common.auto.ICommonObjectViewField;
import com.norlabex.common.autogeneration.FieldDescriptor;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.FormHolderBind;
import com.norlabex.common.bpd.base.ObjectDefinitionReference;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewDefinitionReference;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.TextLabel;

public class ObjectViewFieldDescriptor extends ObjectViewItemDescriptor implements ICommonObjectViewField {
	
	/**
	 * The model object every getter and setter here reads and writes; the base class reaches it
	 * through getObjectViewItem.
	 */
	private final ObjectViewField objectViewField;

	/**
	 * The four wrappers below stay null when the wrapped field lacks the matching part, so their
	 * getters can return null.
	 */
	private ICommonFieldDescriptor fieldDescriptor;
    private ICommonObjectView fieldsObjectView;
    private ICommonCompComponentDescriptor compoundComponent;
    private ICommonFormHolderBind formHolderBind;

    /**
     * Needs a nested view, which only the first constructor sets and only when the view reference
     * resolves.
     */
    public String getViewName() {
        return (fieldsObjectView.getName());
    }
    
	 public ObjectViewFieldDescriptor(ObjectViewField objectViewField) {
		 this.objectViewField = objectViewField;
		 FieldDefinitionReference fdr = objectViewField.getField();
		 if(fdr != null) {
			 fieldDescriptor = new FieldDescriptor(fdr.getFieldDefinition());
		 }
         ObjectViewDefinitionReference ovdr = objectViewField.getObjectView();
         if (ovdr != null) {
        	 // A view reference can exist yet resolve to no definition; then no view wrapper is
        	 // made.
        	 final ObjectViewDefinition ovdef = ovdr.getObjectViewDefinition();
				if (ovdef != null) {
					fieldsObjectView = new ObjectViewDescriptor(ovdef);
				}
		 }
		 if (objectViewField.getCompoundComponent() != null) {
			compoundComponent = new CompoundComponentDescriptor(objectViewField.getCompoundComponent());
		}
		if (objectViewField.getFormHolderBind() != null) {
			formHolderBind = new FormHolderBindDescriptor(objectViewField.getFormHolderBind());
		}
	}

	/**
	 * Starts from an empty ObjectViewField, names it after the field descriptor and pushes the
	 * compound component built from that descriptor back into it, so the wrapper and the model
	 * share it. No nested view or form holder bind is set on this path.
	 */
	public ObjectViewFieldDescriptor (ICommonFieldDescriptor fieldDescriptor) {
		this.fieldDescriptor = fieldDescriptor;
		objectViewField = new ObjectViewField();
		setName(fieldDescriptor.getName());
		compoundComponent = new CompoundComponentDescriptor(fieldDescriptor);
		objectViewField.setCompoundComponent(((CompoundComponentDescriptor) compoundComponent).getCompoundComponent());
	}

	public ICommonFieldDescriptor getReferencedField() {
		return this.fieldDescriptor;
	}

	public ICommonObjectView getView() {
        return this.fieldsObjectView;
    }
    public void setView(ICommonObjectView view) {
        this.fieldsObjectView = view;
    }

	public String getLabelText() {
		// Follows compound component, its label and that label's locale, cast to TextLabel.Locale;
		// any missing link in the chain throws. Returns "" only when no field is wrapped.
		return objectViewField != null ? ((TextLabel.Locale)objectViewField.getCompoundComponent().getCompCompLabel().getLabel().getLocale()).getLabel() : "";
	}
	
	public void setLabelText(String label) {
		if(objectViewField != null) {
			((TextLabel.Locale)objectViewField.getCompoundComponent().getCompCompLabel().getLabel().getLocale()).setLabel(label);
		}
	}
	
	public int getExpansionPolicy() {
		return objectViewField != null ? objectViewField.getExpansionPolicy() : 0;
	}

	@Override
	public ICommonCompComponentDescriptor getCompoundComponent() {
		return compoundComponent;
	}

	public String getFieldType() {
		return objectViewField.getFieldType();
	}
	
	/**
	 * Despite the get prefix this writes the type, with the same effect as setFieldType.
	 */
	public void getFieldType(String type) {
		objectViewField.setFieldType(type);
	}

	public String getFieldName() {
		return objectViewField.getField().getName();
	}
	
	public void setFieldName(String name) {
		objectViewField.getField().setName(name);
	}
	
	public void setFieldType(String type) {
		objectViewField.setFieldType(type);
	}
	
	public void setExpansionPolicy(int expPolicy) {
		objectViewField.setExpansionPolicy(expPolicy);
	}
	
	public String getShowAsType() {
		// Reads the type from the compound component wrapper, so it needs one to exist.
		return getCompoundComponent().getType();
	}
	
	@Override
	public String getShowAsValue() {
		return objectViewField.getShowAsValue();
	}
	@Override
	public void setShowAsValue(String showAs) {
		objectViewField.setShowAsValue(showAs);
	}
	
	public FieldDefinitionReference getField(){
		return objectViewField.getField();
	}
	
	public void setField(FieldDefinitionReference field){
		objectViewField.setField(field);
	}
	
	public boolean hasFormHolderBind() {
		// Checks the wrapped model field, not the wrapper field, so it reports what the model
		// holds even if the wrapper was never made.
		return (objectViewField.getFormHolderBind() != null); 
	
	}
	
	public ICommonFormHolderBind getCommonFormHolderBind() {
		return formHolderBind;
	}
	
	/**
	 *  Rewrites the source names of the form holder bind's data flow entries: "(formHolder)" placeholders are
	 *  replaced by the component name, and names not found in the form are prefixed with the given path.
	 */

	public void updateFormHolderBindDataFlowEntries(ICommonFormDescriptor form , String path,ICommonFormCompDescriptor formComp) {
		// With no bind wrapper there is nothing to rewrite.
		if(formHolderBind==null){
			return;
		}
		FormHolderBind bind= ((FormHolderBindDescriptor)formHolderBind).getFormHolderBind();
		
		DataFlowEntry entries[]= bind.getDataFlow().getDataFlows();
		for(int i=0;i< entries.length;i++){
			
			// The source name is the literal text of the entry's from field; rewrites below change
			// that text in place.
			String name=entries[i].getFromField().getLiteralValue().getText();
			if(name.endsWith("(formHolder)")){
				
				// A dynamic bind takes the given form component's name; the local name keeps its
				// placeholder text, which does not matter since the prefix step below skips
				// dynamic binds.
				if(bind.getDynamic()){
					entries[i].getFromField().getLiteralValue().setText(formComp.getName());
				}else{
					// A static bind takes the name of the first component in the compound
					// component, and the local name is updated so the check below tests the new
					// name.
					name=getCompoundComponent().getComponentAt(0).getName();
					entries[i].getFromField().getLiteralValue().setText(name);
				
				}
				
			}
			
			// Static names the form does not contain get the path prefixed: name "addr" with path
			// "p." becomes "p.addr", while a name the form has, or any dynamic bind, is left as
			// is.
			if(!form.containsComponentNamed(name)&&!bind.getDynamic()){
				entries[i].getFromField().getLiteralValue().setText(path+name);
			}
			
		}
		
	}
	
	@Override
	protected ObjectViewItem getObjectViewItem() {
		return objectViewField;
	}
	
	/**
	 * Fields handled by this class never report themselves as list components.
	 */
	public boolean isShownAsListComponent() {
		return false;
	}
	
	public String getListObjectReference() {
		return objectViewField.getListObjectRef().getName();
	}
	
	public void setListObjectReference(String listObjectRef) {
		// Each set replaces the old reference with a new one holding only the name.
		ObjectDefinitionReference objRef = new ObjectDefinitionReference();
		objRef.setName(listObjectRef);
		objectViewField.setListObjectRef(objRef);
	}
	
	public String getListProcedureReference() {
		return objectViewField.getListProcRef().getName();
	}
	
	public void setListProcedureReference(String listProcRef) {
		ProcedureReference procRef = new ProcedureReference();
		procRef.setName(listProcRef);
		objectViewField.setListProcRef(procRef);
	}

	public boolean getShowComponentLabel() {
		return objectViewField.getShowComponentLabel();
	}

}
