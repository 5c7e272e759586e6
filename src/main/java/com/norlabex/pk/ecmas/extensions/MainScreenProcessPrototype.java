/*
 * Script object for a running main screen process, tied to one form object. Construction first
 * points the process definition at the form named by its "form" instance field. It then builds a
 * form object bound to this process, and only then runs the inherited construction. That form
 * object is exposed as the read-only property "form". It is pushed to the client along with the
 * process and refreshed before each client refresh. It is popped down after the inherited exit
 * handling.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MainScreenProcess;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.systemProperties.SystemProperties;

import java.util.List;

/**
* A GT prototype for main screen type.
*/ 
public class MainScreenProcessPrototype extends TplAwareProcessDefinitionPrototype {
	private static final long serialVersionUID = -8594420091249593973L;


	@Override
	protected void internalConstructor(ESValue[] arguments)throws EcmaScriptException{

		MainScreenProcessConstructor mspc = (MainScreenProcessConstructor) getConstructor();
		MainScreenProcess msp = (MainScreenProcess) mspc.getTypeDefinition();

		RecordDefinition.InstanceFields mspifs = msp.getInstanceFields();
		// The index is -1 when the definition has no "form" attribute. In that case no form
		// reference is set here.
		int formFieldIndex = findInstanceAttributeIndex(formHash, formString);
		FieldDefinition formFD = null;
		if (formFieldIndex != -1){
			formFD = mspifs.getField(formFieldIndex) ;
		}
		if ((formFD != null) && (formFD instanceof FormField)){
			FormField candFF = (FormField) formFD;
			TypeDefinitionReference candTDR = candFF.getTypeDefinition();
			if (candTDR != null){
				// The reference is resolved relative to this process definition. A result that is
				// null or not a `Form` leaves the definition's existing form reference untouched.
				TypeDefinition theForm = Locator.getInstance().resolveReference(candTDR, msp);
				if (theForm != null && theForm instanceof Form){
					Form candForm = (Form) theForm;
					FormReference fr = new FormReference();
					fr.setName(candForm.getName());
					fr.setObject(candForm);
					msp.setFormReference(fr);
				}
			}
		}
		// This must come after the reference is set above, because `getFormType` reads that
		// reference to find the form's constructor.
		FormConstructor formType = mspc.getFormType();
		if (formType != null){
			// The process object itself is the form constructor's sole argument, binding the form
			// to this process.
			ESValue [] args = new ESValue[]{this};
			ESObject obj = formType.doConstruct(args,true,false);
			if ((obj instanceof FormPrototypeReference)){
				formReference = (FormPrototypeReference) obj;
			} else {
				// When `formType` is null, neither branch runs and `formReference` keeps its
				// previous value, which is null on a new object.
				formReference = null;
			}
		}
		// Runs last, so the form object already exists when the inherited construction executes.
		super.internalConstructor(arguments);
	}
	
	
	/**
	 * Null when no form constructor was found or construction returned something other than a
	 * `FormPrototypeReference`. Every use in this class checks for null first.
	 */
	private FormPrototypeReference formReference;

	public MainScreenProcessPrototype(MainScreenProcessConstructor constructor, 
			ESObject prototype, Evaluator evaluator, ESValue[] arguments) 
	throws EcmaScriptException{
		super(constructor, prototype, evaluator, arguments);
	}

	public MainScreenProcessPrototype(ESObject prototype, Evaluator evaluator){
		super(prototype, evaluator);
	}



	public final MainScreenProcess getMainScreenProcess() {
		return (MainScreenProcess)getTypeDefinition();
	}

	@Override
	public void pushOnClient(IClient client)throws ClientCommunicationException{
		// With a form, the client form instance travels with the process. This object is made the
		// form's event processor only after the push.
		if (formReference != null){
			client.pushProcess(
					null, 
					this, 
					getMainScreenProcess(), 
					formReference.getFormInstance().getClientFormInstance());
			formReference.getFormInstance().setEventProcessor(this);
		} else {
			client.pushProcess(null, this, getMainScreenProcess(), null); 
		}
	}
	
	@Override
	public List refreshClient(IClient client) {
		if (formReference != null){
			formReference.getFormInstance().conditionalRefresh();
		}
		return super.refreshClient(client);
	}
	
	/**
	 * The interned name and its precomputed hash let `findInstanceProperty` compare ints first and
	 * do the string comparison only on a hash match.
	 */
	private static final String formString = "form".intern();
	private static final int formHash = formString.hashCode();

	@Override
	protected AbstractProperty findInstanceProperty(String propertyName, int hash)
	throws EcmaScriptException {
		if ((hash == formHash) && (propertyName.equals(formString))){
			// The getter reads the field on each access, so it reflects the current form object,
			// or null, rather than the one present when the property was looked up.
			return new ReadOnlyProperty(formString){
				@Override
				public ESValue getValue() throws EcmaScriptException {
					return formReference;
				}
			};
		}
		return super.findInstanceProperty(propertyName, hash);
	}

	@Override
	public void onExit() throws EcmaScriptException {
		// Inherited exit handling runs before the form is popped down.
		super.onExit();
		if (formReference != null){
			formReference.popdown();
		}
	}

	/**
	 * Tells us how we should handle 'whenever' expressions.
	 * It should return true for new software.
	 */
	@Override
	public boolean truncatesWheneverList(){
		// With the backwards-compatibility property set to true this returns false, so whenever
		// expressions are not truncated. With it false or absent this returns true.
		return !SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.mainScreenAppendsToWhenevers");
	}

}
