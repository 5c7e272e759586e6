/*
 * Builds test fixtures for the remote plugin structure references: form prototypes backed by a
 * jMock stub that reports a chosen form ID, and tree and form holder controls attached to such
 * forms. The form prototype is an inner class because it uses the enclosing test case's mock and
 * stub methods, so it has to be created through an instance of this utility.
 */
package com.norlabex.pk.nav;

import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.GTFormHolderControl;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

public class RemotePluginStructureTestUtility extends MockObjectTestCase {
	/**
	 * The tree control's parent form reports parentFormID, and the control itself carries
	 * treeObjID.
	 */
	public GTFormControl createTreeControl(int parentFormID, int treeObjID) {
		FormPrototype treeParentForm = createFormProto(parentFormID);
		return new MyTreeControl(treeParentForm, treeObjID);	
	}
	
	public GTFormHolderControl createFormHolderControl(int parentFormID, int fhObjID) {
		FormPrototype formholderParentForm = createFormProto(parentFormID);
		// The form holder control gets a new, empty FormHolder.
		return new GTFormHolderControl(formholderParentForm, fhObjID, new FormHolder());
	}

	public FormPrototype createFormProto(int formID) {
		return new MyFormPrototype(formID);
	}
	
    public class MyFormPrototype extends FormPrototype {
        private static final long serialVersionUID = 7770420264648157629L;

        private final GtEvaluator eval;

        /**
         * Only getFormID is stubbed on the client form instance. Each prototype gets its own
         * GtEvaluator, which both evaluator getters return.
         */
        public MyFormPrototype(int formID) {
            Mock formInstance = mock(IClientFormInstance.class);
            formInstance.stubs().method("getFormID").will(returnValue(formID));
            setClientFormInstance((IClientFormInstance)formInstance.proxy());            
            eval = new GtEvaluator();
        }

        public Evaluator getEvaluator() {
            return eval;
        }

        public IEcmascriptInterpreter getGtEvaluator() {
            return eval;
        }
        
        public String getFormName() {
            return "testForm";
        }
        
        public FormItem[] getFormItems() {
            // Returns three new form items on every call, so no two calls share items.
            return new FormItem[] {createFormItem(), createFormItem(), createFormItem()};
        }
        
        private FormItem createFormItem() {
            return new com.norlabex.common.bpd.implementation.FormItem();
        }
    }
    
	public static class MyTreeControl extends GTFormControl {
		private static final long serialVersionUID = -368034510250380474L;
		
		public MyTreeControl(FormPrototype parentForm, int objectID) {
			// Assigns the inherited form prototype and object ID fields directly.
			formPrototype = parentForm;
			this.objectID = objectID;
		}
	}
}
