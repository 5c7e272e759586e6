package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ClassicProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestHandler;
import com.norlabex.common.comms.v6server.ParameterList;
import com.norlabex.common.comms.v6server.V6FormIdentifiers;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Iterator;

/**
 * Runs a classic process state through the V6 server interface. On entry it registers itself as
 * the session's V6 request handler and navigates into the V6 process. It leaves the state by
 * posting an ExitClassicProcess event, and clears the handler on exit.
 */
public class ClassicProcessPrototype extends ProcessDefinitionPrototype implements IV6ServerRequestHandler {

	private static final long serialVersionUID = 7805138065036381154L;

	// default V6 Form constants
	/**
	 * Name of default V6 form
	 */
	private static final String DEFAULT_FORM_NAME = "DefaultV6Form";

	/**
	 * Reference to the constructed instance of the default V6 form.
	 */
	private FormPrototypeReference defaultFormPrototypeReference;

	// Info area constants
	/**
	 * Name of default V6 Info Area Form
	 */
	private static final String DEFAULT_INFO_AREA_FORM_NAME = "DefaultV6FormInfoArea";

	/**
	 * Reference to constructed isntance of the default V6 info area form.
	 */
	private FormPrototypeReference defaultInfoAreaFormPrototypeReference;

	// Response Area Constant
	/**
	 * Name of default V6 Response Area Form
	 */
	private static final String DEFAULT_RESPONSE_AREA_FORM_NAME = "DefaultV6FormResponseArea";

	/**
	 * Reference to constructed instance of the default V6 response area form.
	 */
	private FormPrototypeReference defaultResponseAreaFormPrototypeReference;

	/**
	 * Constuctor - calls internalConstructor.
	 * 
	 * @param constructor
	 * @param prototype
	 * @param evaluator
	 * @param arguments
	 * @exception EcmaScriptException
	 */
	public ClassicProcessPrototype(ClassicProcessConstructor constructor,
			ESObject prototype, Evaluator evaluator, ESValue[] arguments)
			throws EcmaScriptException {
		super(constructor, prototype, evaluator, arguments);
		// Builds the three default forms. Any of them can end up null, because construction
		// failures are logged rather than thrown.
		internalConstructor();
	}

	/**
	 * Constuctor - calls internalConstructor.
	 * 
	 * @param prototype
	 * @param evaluator
	 * @exception EcmaScriptException
	 */
	public ClassicProcessPrototype(ESObject prototype, Evaluator evaluator)
			throws EcmaScriptException {
		super(prototype, evaluator);
		internalConstructor();
	}

	/**
	 * empty constructor
	 * 
	 * @param evaluator
	 */
	ClassicProcessPrototype(Evaluator evaluator) {
		// This constructor skips internalConstructor, so all three default form references stay
		// null.
		super(evaluator);
	}

	/**
	 * constructs a default CP instance.
	 * 
	 * @exception EcmaScriptException
	 */
	private void internalConstructor() throws EcmaScriptException {
		// Each default form is constructed with this process as its only argument.
		defaultFormPrototypeReference = constructForm(DEFAULT_FORM_NAME);
		defaultInfoAreaFormPrototypeReference = constructForm(DEFAULT_INFO_AREA_FORM_NAME);
		defaultResponseAreaFormPrototypeReference = constructForm(DEFAULT_RESPONSE_AREA_FORM_NAME);
	}

	/**
	 * Construct a new form instance using the named form
	 * 
	 * @param formName
	 * @return FormPrototypeReference a newly constructed default form, null if
	 *         something went wrong
	 * @throws EcmaScriptException
	 */
	private FormPrototypeReference constructForm(String formName)
			throws EcmaScriptException {
		// Returns null both when the name does not resolve to a FormConstructor and when the
		// constructed object is the wrong type, so callers must check for null.
		ESObject obj = null;
		ESValue formConstructor = ((GtEvaluator) getEvaluator())
				.lookupDefaultDocument(formName);
		if ((formConstructor != null)
				&& (formConstructor instanceof FormConstructor)) {
			obj = formConstructor.doConstruct(null, new ESValue[] { this });
			if (!(obj instanceof FormPrototypeReference)) {
				ShipsLog.out
						.asError(
								"CPP008",
								new Object[] { formName, formConstructor },
								"Trying to construct default form {0} Object constructed {1} returned is not an instance of FormPrototypeReference");
				obj = null; // we don't want to blindly return this
			}
		} else {
			ShipsLog
					.out
					.asError(
							"CPP009",
							new Object[] { formName },
							"Trying to construct default form {0} Constructor returned is not a FormConstructor - can't create default V6 form.");
		}
		return (FormPrototypeReference) obj;

	}

	/**
	 * get the CP definition
	 * 
	 * @return ClassicProcess
	 */
	public final ClassicProcess getClassicProcess() {
		return (ClassicProcess) getTypeDefinition();
	}

	/**
	 * Return the V6 Process name of this Classic Process
	 * 
	 * @return String the V6 Process Name of this Classic Process - the process
	 *         ID
	 */
	public String getV6ProcessName() {
		ClassicProcess cp = this.getClassicProcess();
		return cp.getV6Name();
	}

	/**
	 * Copies every declared parameter except formHolder from this object's properties, in
	 * declaration order. A value whose Java form is null is sent as "", so V6 never receives a
	 * null input.
	 */
	private ParameterList buildInputParameterList(ClassicProcess cp)
			throws EcmaScriptException {
		ParameterList inputParameters = new ParameterList();
		for (int i = 0; i < cp.getNumberParameters(); i++) {
			String name = cp.getParameter(i).getName();
			// formHolder is a form holder control, not a value. It reaches V6 as form and control
			// ids through getFormIdentifiers instead.
			if (name.compareTo("formHolder") != 0) {
				ESValue val = this.getProperty(name, name.hashCode());
				// undefined and object values cannot be passed to V6
				if (val.getTypeOf() == ESValue.EStypeUndefined
						|| val.getTypeOf() == ESValue.EStypeObject) {
					throw new EcmaScriptException(
							"Invalid type supplied as parameter ["
									+ cp.getParameter(i).getName()
									+ " to ClassicProcess [" + cp.getName()
									+ "]");
				}
				Object jobject = val.toJavaObject();
				if (jobject == null) {
					ShipsLog.out.asDebug("PARAMETER: " + name + " Value: [null] using \"\"");
					jobject = "";
				}
				else {
					ShipsLog.out.asDebug("PARAMETER: " + name + " Value: [" + jobject.toString() + "]");			
				}

				inputParameters.add(name, jobject);
			}
		}
		return inputParameters;
	}

	/**
	 * Only the result names are sent. V6 fills in the values, which come back through
	 * handleV6ProcessExit into postExitEvent.
	 */
	private ParameterList buildOutputParameterList(ClassicProcess cp) {
		ParameterList resultParameters = new ParameterList();
		for (int i = 0; i < cp.getNumberResults(); i++) {
			ShipsLog.out.asDebug("RESULT: " + cp.getResult(i).getName());
			resultParameters.add(cp.getResult(i).getName());
		}
		return resultParameters;
	}

	/**
	 * Check to see whether a form holder has been supplied in the parameters.
	 * We have a special parameter called formHolder which can contain a form
	 * holder. If we find this then we need to get the form currently loaded in
	 * it. If no form is supplied then just return null.
	 * 
	 * @param cp
	 *            ClassicProcess the parsed definition of the process to
	 *            invoke.
	 * @return IFormHolder an instance of a IFormHolder holding the form for the
	 *         parameters.
	 * @throws EcmaScriptException
	 */
	private IFormHolder getFormHolder(ClassicProcess cp)
			throws EcmaScriptException {

		// Returns the first formHolder parameter whose property value is an IFormHolder. Any other
		// value is treated as no holder.
		for (int i = 0; i < cp.getNumberParameters(); i++) {
			String name = cp.getParameter(i).getName();
			if (name.equals("formHolder")) {
				ESValue val = this.getProperty(name, name.hashCode());
				if (val instanceof IFormHolder) {
					return (IFormHolder) val;
				}
			}
		}
		return null;
	}

	/**
	 * return the V6 form_id for a form holder control
	 * 
	 * @param holderName
	 * @param holderNameHash
	 * @return int a -1 if the default form is now in use, otherwise the form id
	 *         of the current form in the named holder.
	 */
	private int getFormHolderID(String holderName, int holderNameHash) {
		GTFormHolderControl fh = this.getFormHolderControl(holderName,
				holderNameHash);
		// -1 means the holder could not be found, either because the default form is missing or
		// because it has no control of that name.
		int form_id = -1;
		if (fh != null) {
			form_id = fh.getFormHolderID();
		}
		return form_id;
	}

	/**
	 * Form and control ids stay -1 when no holder is supplied. They also stay -1 when the lookup
	 * throws, since that error is only logged.
	 */
	private V6FormIdentifiers getFormIdentifiers(ClassicProcess cp) {
		int form_id = -1;
		int control_id = -1;
		try {
			IFormHolder suppliedFormHolder = getFormHolder(cp);
			if (suppliedFormHolder != null) {
				form_id = suppliedFormHolder.getFormHolderFormID();
				control_id = suppliedFormHolder.getFormHolderID();
			}
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e);
		}

		int default_form_id = -1;
		if (this.defaultFormPrototypeReference != null) {
			default_form_id = this.defaultFormPrototypeReference.getFormID();
		}
		int info_form_id = this.getFormHolderID(INFO_AREA_FORM_HOLDER,
				INFO_AREA_FORM_HOLDER_HASH);
		int response_form_id = this.getFormHolderID(
				RESPONSE_AREA_FORM_HOLDER,
				RESPONSE_AREA_FORM_HOLDER_HASH);
		return new V6FormIdentifiers(form_id, control_id, default_form_id,
				info_form_id, response_form_id);
	}

	/**
	 * called on entry of the process
	 * 
	 * @exception EcmaScriptException
	 */
	@Override
	public void onEntry() throws EcmaScriptException {
		super.onEntry();
		IV6ServerInterface v6serverInterface = null;

		ClassicProcess cp = this.getClassicProcess();

		IGtEvaluatorClient kernelSession = this.getGtEvaluator().getKernelSession();
		if (kernelSession == null) {
			ShipsLog.out
					.asError("CPP000",
							"Attempting to run ClassicProcess with no KernelSession defined");
		} else {
			v6serverInterface = kernelSession.getV6ServerInterface();
			// Registered before navigating, so requests from V6 during the process are routed to
			// this object. onExit clears the registration.
			kernelSession.setCurrentV6ServerRequestHandler(this);
		}
		// With no V6 interface or no V6 process name, the state exits at once through the normal
		// exit path with no results, rather than waiting for a V6 exit.
		if ((v6serverInterface == null) || (cp.getV6Name() == null)) {
			handleV6ProcessExit(null, 0);
		}
		else
		{
			// An invalid parameter throws out of onEntry here, before V6 is contacted.
			ParameterList inputParameters = buildInputParameterList(cp);
			ParameterList resultParameters = buildOutputParameterList(cp);

			ShipsLog.out.asDebug("CALLED A CLASSIC PROCESS NAMED: " + cp.getV6Name());
			// A failed navigation is handled like an absent V6 server. The exit event is posted
			// with no results, so the state does not hang.
			try {
				v6serverInterface.navigateInto(cp.getV6Name(), inputParameters,
						resultParameters, this.getFormIdentifiers(cp));
			} catch (RemoteException re) {
				ShipsLog.out
						.asError("CPP012",
								"Remote Exception thrown trying to navigate into a V6 Process.");
				ShipsLog.out.asError(re);
				handleV6ProcessExit(null, 0);
			} catch (IOException e) {
				ShipsLog.out
						.asError("CPP012",
								"IOException thrown trying to navigate into a V6 Process.");
				ShipsLog.out.asError(e);
				handleV6ProcessExit(null, 0);
			}
		}
	}

	/**
	 * called on exit
	 * 
	 * @exception EcmaScriptException
	 */
	@Override
	public void onExit() throws EcmaScriptException {
		// Failures to notify V6 are only logged. The handler is always cleared and super.onExit
		// always runs, in that order.
		GtEvaluator gte = (GtEvaluator) this.getEvaluator();

		IGtEvaluatorClient kernelSession = gte.getKernelSession();
		IV6ServerInterface v6serverInterface = null;
		if (kernelSession != null) {
			v6serverInterface = kernelSession.getV6ServerInterface();

			if (v6serverInterface != null) {
				try {
					v6serverInterface.notifyV7ProcessExit();
					ShipsLog.out
							.asInfo("Notified V6 of V7 process exiting");
				} catch (RemoteException re) {
					ShipsLog.out
							.asError("CPP013",
									"Failed to notify V6 of V7 process exiting: remote exception");
					ShipsLog.out.asError(re);
				} catch (IOException e) {
					ShipsLog.out
							.asError("CPP013",
									"Failed to notify V6 of V7 process exiting: IOException");
					ShipsLog.out.asError(e);
				}
			}
			else
			{
				ShipsLog.out
				.asError("CPP014",
					"Failed to notify V6 of V7 process exiting:no v6serverInterface");
			}
		}
		else
		{
			ShipsLog.out
			.asError("CPP015",
			"Failed to notify V6 of V7 process exiting (no kernel)");
		}
		// Clearing the handler stops further V6 requests from reaching a process that has already
		// exited.
		if (kernelSession != null) {
			kernelSession.setCurrentV6ServerRequestHandler(null);
		}
		
		super.onExit();
	}

	/**
	 * handle the exit of the V6 process we can exit two ways -
	 * 
	 * 1. if the session has exited, then the entire process tree rooted at this
	 * Process needs to be deactivated - that is, all of the Business Process
	 * Sessions need to be exited.
	 * 
	 * 2. otherwise we post a ClassicProcessExit event which will cause us to
	 * exit normally according to transitions.
	 * 
	 * @param resultParameters
	 * @param sessionExited
	 */
	public int handleV6ProcessExit(ParameterList resultParameters,
			int sessionExited) {
		// A sessionExited value of 1 deactivates the whole process tree below this session. Any
		// other value posts the normal exit event. The method always returns 0.
		IEcmascriptInterpreter gte = (IEcmascriptInterpreter) this
				.getEvaluator();
		if (sessionExited == 1) {
			try {
				gte.getKernelSession().deactivateProcessTree();
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError(e);
			}
		} else {
			postExitEvent(resultParameters);
		}
		return 0;
	}

	/**
	 * generate a ClassicProcessExit event to move out of this CP state.
	 * 
	 * @param resultParameters
	 * @returns int 1 if an event was posted, 0 otherwise
	 */
	public int postExitEvent(ParameterList resultParameters) {
		// Returns 1 only when the exit event was handed to the kernel session. Every failure,
		// including any Throwable, is logged and returns 0.
		GtEvaluator gte = (GtEvaluator) this.getEvaluator();
		try {
			ShipsLog.out.asTrace("CPP002", "Posting ExitClassicProcess event");

			KernelPackage eventsPackage = BusinessProcess
					.getBusinessProcess().getEventsPackage();
			// Get the event definition
			EventDefinition classicProcessExitDefinition = (EventDefinition) Locator
					.getInstance().findInPackage(eventsPackage,
							"ExitClassicProcess");

			if (classicProcessExitDefinition == null) {
				ShipsLog.out
						.asError("Could not find ExitClassicProcess event definition in GT/Runtime/Events");
				return 0;
			}
			ClassicProcess cp = this.getClassicProcess();

			// put the result parameters into the cp.
			if (resultParameters != null) {
				// Results are read by position, one per declared result, so the list must hold at
				// least that many entries. Each value is stored under the name that comes back
				// from V6, not under the declared name.
				Iterator iter = resultParameters.getIterator();

				for (int i = 0; i < cp.getNumberResults(); i++) {
					ParameterList.Parameter p = (ParameterList.Parameter) iter
							.next();
					ShipsLog.out.asDebug("RESULT: "
									+ cp.getResult(i).getName() + "="
									+ p.getName() + ":" + p.getValue());
					Object value = p.getValue();  
					ESValue esvalue;
					// null becomes ESNull and any Number becomes a double, so Integer 3 gives 3.0.
					// Any other value is stored as the string from its toString().
					if( value == null )
					{
					    esvalue = ESNull.theNull;
					}
					else if( value instanceof Number )
					{
					    esvalue = ESNumber.valueOf(((Number)value).doubleValue());
					}
					else
					{
					    esvalue = new ESString(value.toString());
					}
					try 
					{
						// A failed put is logged, and the remaining results are still copied.
						this.putProperty(p.getName(), esvalue, p.getName().hashCode());
					} catch (EcmaScriptException e) {
						ShipsLog.out.asError(e);
					} 
				}
			}
			// Without a form holder the client state is refreshed for this process. With a holder
			// the default V6 form is popped down instead.
			IClient client = gte.getClientInterface();
			try {
				// if we are using a form holder to display a form then this can be left on the
				// screen otherwise 
				if(this.getFormHolder(cp) == null)
				{
					client.refreshClientState(this);
				}
				else
				{
				this.popdownDefaultV6Form();
				}
			} catch (ClientCommunicationException e) {
				ShipsLog.out.asError(e);
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError(e);
			}
			
			IEcmascriptType classicProcessExitEvent  = null;
            try 
            {
                classicProcessExitEvent  = gte.newEventInstance( classicProcessExitDefinition, this);
            } catch (EcmaScriptException e) {
                ShipsLog.out.asError(e);
            }
			if (classicProcessExitEvent != null) {
				// need to set the sender for a classic process exit event
				IEcmascriptEvent ecmaEvent = (IEcmascriptEvent) classicProcessExitEvent;
				// The exit event needs this process set as its sender.
				ecmaEvent.setProcess(this);

				gte.getKernelSession().handleEvent(ecmaEvent);
				return 1;
			}
			else
			{
			 	// bad thing to have no classic process exit
				ShipsLog.out.asError("CPP001", "Could not find ClassicProcessExit in list of events");
			}
		} catch (Throwable e) {
			ShipsLog.out.asError("CPP003",
					"ClassicProcessPrototype.postExitEvent",
					"Unhandled Exception in {0}");
			ShipsLog.out.asError(e);
		}
		return 0;
	}

	/**
	 * Acts only when a formHolder parameter is present. A missing default form is logged with the
	 * same codes that displayV6DefaultForm uses.
	 */
	private void popdownDefaultV6Form() 
	{
		ClassicProcess cp = this.getClassicProcess();
		try {
			IFormHolder formHolder = getFormHolder(cp);
			if(formHolder != null)
			{
				FormPrototypeReference dfpr = this.defaultFormPrototypeReference;
				// check the default form instance

				if (dfpr == null) {
					ShipsLog.out
							.asError("CPP006",
									"Could not use Default V6 Form which was not initialised correctly.");
				} 
				else 
				{
					dfpr.popdown();
				}
			}
			else
			{
				ShipsLog.out.asError("CPP004",
				"DisplayV6DefaultForm called while no form holder defined.");
			}
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError("CPP005",
					"Could not display default V6 form.");
			ShipsLog.out.asError(e);
		}
	}
	/**
	 * display the default V6 form in the form holder control supplied in the
	 * formHolder parameter of the CP.
	 * 
	 * If no form holder has been supplied an error is logged and nothing is
	 * displayed.
	 * 
	 */
	public void displayV6DefaultForm() {
		ClassicProcess cp = this.getClassicProcess();
		try {
			IFormHolder formHolder = getFormHolder(cp);
			if(formHolder == null)
			{
				ShipsLog.out.asError("CPP004",
				"DisplayV6DefaultForm called while no form holder defined.");
			}
			else
			{
			FormPrototypeReference dfpr = this.defaultFormPrototypeReference;
			// check the default form instance

			if (dfpr == null) {
				ShipsLog.out
						.asError("CPP006",
								"Could not use Default V6 Form which was not initialised correctly.");
			} else {
				// The default form is popped up with the supplied holder as its only argument.
				dfpr.popup(new ESValue[] { (ESValue) formHolder });
			}
			}
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError("CPP005",
					"Could not display default V6 form.");
			ShipsLog.out.asError(e);
		}
	}

	/**
	 * Looks up the named holder as a property of the default form instance. Returns null, with a
	 * logged error, when the default form or its instance is missing or the property is absent.
	 */
	private GTFormHolderControl getFormHolderControl(String holderName,
			int holderNameHash) {
		GTFormHolderControl fhc = null;
		try 
		{
			if(this.defaultFormPrototypeReference == null)
			{
				ShipsLog.out.asError("CPP006",
						"Could not use Default V6 Form which was not initialised correctly.");
			}
			else
			{
				FormPrototype dfp = this.defaultFormPrototypeReference.getFormInstance();
				if(dfp == null)
				{
					ShipsLog.out.asError("CPP006",
						"Could not use Default V6 Form which was not initialised correctly.");
				}
				else
				{
					fhc = (GTFormHolderControl) dfp.getProperty(holderName, holderNameHash);
					if(fhc == null)
					{
						ShipsLog.out.asError("CPP010",new Object[]{holderName},
							"Form Holder {0} could not be located in the default V6 form.");
					}
				}
			}
		} 
		catch (EcmaScriptException e) 
		{
			ShipsLog.out.asError("CPP011",new Object[]{holderName},"Could not assign default form to {0}");
			ShipsLog.out.asError(e);
		}
		return fhc;
	}
	
	/**
	 * Puts the given form into the named holder of the default form. Nothing is done if the holder
	 * is not found.
	 */
	private void displayFromInHolder(String holderName,int holderNameHash,FormPrototypeReference formPrototypeReference) {
		try {
				GTFormHolderControl gtfhc = getFormHolderControl(holderName, holderNameHash);
				if(gtfhc != null)
				{
					gtfhc.putForm(new ESValue[] { formPrototypeReference });
				}
		}
		catch (EcmaScriptException e) 
		{
			ShipsLog.out.asError("CPP011",new Object[]{holderName},"Could not assign default form to {0}");
			ShipsLog.out.asError(e);
		}
	}

	// ///////////////////////////////////////////////////////
	// Places information into the info area on the DefaultV6Form
	// //////////////////////////////////////////////////////

	/**
	 * Name of the info area form holder in the default V6 form
	 */
	private static final String INFO_AREA_FORM_HOLDER = "infoAreaFormHolder";
	/**
	 * Hashes are computed once, matching the name.hashCode() values passed to getProperty
	 * elsewhere in this class.
	 */
	private static final int INFO_AREA_FORM_HOLDER_HASH = INFO_AREA_FORM_HOLDER.hashCode();

	public void displayV6DefaultInfoArea() 
	{
		displayFromInHolder(INFO_AREA_FORM_HOLDER,INFO_AREA_FORM_HOLDER_HASH,this.defaultInfoAreaFormPrototypeReference); 
	}

	private static final String RESPONSE_AREA_FORM_HOLDER = "responseAreaFormHolder";
	private static final int RESPONSE_AREA_FORM_HOLDER_HASH = RESPONSE_AREA_FORM_HOLDER.hashCode();
	
	public void displayV6DefaultResponseArea() 
	{
		displayFromInHolder(RESPONSE_AREA_FORM_HOLDER,RESPONSE_AREA_FORM_HOLDER_HASH,this.defaultResponseAreaFormPrototypeReference);
	}

	public void postV6Event(String[] names, String[] values) 
	{
		ShipsLog.out.asTrace("CPP00", "Posting ClassicEvent event");
		String eventName = "ClassicEvent";
		// The names and values arrays are passed on unchanged as a system event called
		// ClassicEvent.
		handleSystemEvent(eventName,names,values);
	}
}
