/*
 * Represents a child process in the lookahead tree and holds that process's forms, each paired
 * with item lists fetched in advance for its combo and list box items. At construction the forms
 * are either reused from an existing tuplet for the same process or built from the process
 * definition's form fields, which runs each lookahead fetch through the interpreter. addFormInfo
 * later turns the stored forms into FormDialogueInfo entries. The future start reference connects
 * the lookahead walk to the start node inside the child process.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.FormDialogueInfo;
import com.norlabex.common.channel.dialogue.ListItemMap;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.dialogue.ListItemMapBuilder;
import com.norlabex.pk.ecmas.extensions.dialogue.ViewDefinitionsWrapper;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LookAheadChildReference extends LookAheadBaseReference 
					implements IHaveProcessDefinition, ProcessTreeExceptionNode {

	private static final long serialVersionUID = -8335943803910658903L;

	protected ProcessDialogueInfo processDialogueInfo = null;
	
	protected ChildProcess childProcess = null;
	
	/**
	 * Set only through setFutureStart; createFutureStart fills it on the first call and returns
	 * the same reference after that.
	 */
	private LookAheadStartReference startRef = null;

	/**
	 * Keyed by the Integer hash code of each form's definition; setForms replaces the whole map.
	 */
	private HashMap forms = new HashMap();
	
	private final LookAheadPrototype process = null;
	
	private IEcmascriptInterpreter interpreter = null;
	
	boolean violatedSecurity;

	protected Vector deferredMatchActions = null;

	/**
	 * With a tuplet given, its forms are reused as they are, so createForms and the fetches behind
	 * it do not run for this reference.
	 */
	public LookAheadChildReference(ChildProcess childProcess, 
			LookAheadChildReference tuplet, IEcmascriptInterpreter interpreter) {
		super(childProcess);
		this.interpreter = interpreter;
		this.childProcess = childProcess;
		LookAheadForm[] lookAheadForms = null;
		if (tuplet != null) {			
			lookAheadForms = tuplet.getForms();
		} else {
			lookAheadForms = createForms();
		}
		setForms(lookAheadForms);
	}

	protected LookAheadChildReference() {
		super(null);
	}

	public String getName() {
		return childProcess.getName();
	}
	
	public LookAheadPrototype getProcess() {
		return process;
	}
	
	public Transition[] exitTransitions() {
		return childProcess.getTransitions();
	}
	
	/**
	 * This returns an array of forms
	 * @return LookAheadForm[], or null if there is no form map
	 */
	protected LookAheadForm[] getForms() {
		if (forms != null) {
			Collection formsCollection = forms.values();
			// The array follows HashMap iteration order, not the order of the process's form
			// fields.
			return (LookAheadForm[])formsCollection
					.toArray(new LookAheadForm[0]);
		}
		return null;
	}

	/**
	 * Replaces the form map with the given forms, keyed by form hash code
	 * @param laForms the lookahead forms to store
	 */
	private void setForms(LookAheadForm[] laForms) {
		// Two forms whose definitions have the same hash code share a key, so only the later one
		// is kept.
		forms = new HashMap();
		for (int i=0; i<laForms.length; i++) {
			LookAheadForm laForm = laForms[i];
			Integer formID = new Integer(laForm.getForm().hashCode());
			forms.put(formID, laForm);
		}
	}
	
	/**
	 * Only instance fields that are FormFields contribute. A field whose form cannot be resolved
	 * is skipped, and a process with no definition logs an error and yields an empty array.
	 */
	private LookAheadForm[] createForms() {
		List laForms = new ArrayList();
		// Build a list of forms to return
		ProcessDefinition processDef = getProcessDefinition();
		if (processDef != null) {
			RecordDefinition.InstanceFields instanceFields = 
				processDef.getInstanceFields();
			if (instanceFields != null) {
				FieldDefinition[] fieldDefs = instanceFields.getFields();
				for (int i=0; i < fieldDefs.length; i++) {
					FieldDefinition fieldDef = fieldDefs[i];
					if (fieldDef instanceof FormField) {
						Form f = getForm((FormField) fieldDef);
						// unresolved form references have already been reported
						if (f == null) {
							continue;
						}
						HashMap itemLists = doFormFetches(f);
						LookAheadForm form = new LookAheadForm(f, itemLists);
						laForms.add(form);
					}
				}
			}	
		} else {
			ShipsLog.out.asError("**ERROR** no process definition for process ["
					+ getName() + "]");
		}
		return (LookAheadForm[]) laForms.toArray(new LookAheadForm[0]);
	}

	
	/**
	 * The reference is scoped to this process's definition before it is resolved. Null means
	 * either no definition was found, which logs a warning, or the validated definition is not a
	 * Form, which logs an error.
	 */
	private Form getForm(FormField formField) {
		// Find Form Definition
		TypeDefinitionReference tdr = formField.getTypeDefinition();
// 		debug info
		ShipsLog.out.asDebug("Resolving form reference [" + tdr.getName() + 
						"] for process [" + getName() + "]");
		tdr.setScopingType(getProcessDefinition());
		TypeDefinition td = tdr.getTypeDefinition();
		if (td == null) {
			ShipsLog.out.asWarning("**WARNING** failed to resolve " +
				"form reference for process [" + getName() + "]");
			return null;
		} else {
//			 Now validate definition
			td = Locator.getInstance().validateDefinition(td);
			if (! (td instanceof Form)) {
				ShipsLog.out.asError("**ERROR** formfield is not a form");
				return null;
			} else {
				return (Form) td;
			}
		}
	}
	/**
	 * This method adds all of the form information into the dialogue for the
	 * processDialogueInfo structure when the dialogueInfo gets created
	 */
	protected void addFormInfo(ProcessDialogueInfo nodeInfo) {
		// Each stored form is reported as a lookahead entry, and the list is added to nodeInfo
		// even when it is empty.
		List formInfo = new ArrayList();
		Collection laForms = forms.values();
		for (Iterator it = laForms.iterator(); it.hasNext();) {
			LookAheadForm laForm = (LookAheadForm) it.next();
			FormDialogueInfo formDlgInfo = 
					getFormDialogueInfo(laForm.getForm(), laForm.getItemLists());
			if (formDlgInfo != null) formInfo.add(formDlgInfo);
		}
		nodeInfo.addFormDialogueInfo(formInfo);
	}

	private FormDialogueInfo getFormDialogueInfo(Form form, HashMap comboLists) {
		// Every form this class reports gets this same ID of -1, a null second argument and the
		// lookahead flag.
		int formKnlID = -1;
		boolean isLookAheadForm = true;
		return new FormDialogueInfo(form, null, formKnlID, isLookAheadForm, comboLists);
	}

	
	public ProcessDefinition getProcessDefinition() {
		// 		Get the process definition, if there is one
		ProcessDefinition processDef = null;
		ProcessDefinitionReference processDefRef = 
			childProcess.getProcessDefinition();
		if (processDefRef != null) {
			processDef = processDefRef.getProcessDefinition();
		}
		return processDef;
	}
	
	/**
	 * The definition's hash code serves as the ID, with -1 when the child process has no
	 * resolvable definition.
	 */
	public int getProcessDefinitionID() {
		ProcessDefinition processDefn = getProcessDefinition();
		if (processDefn != null) {
			return processDefn.hashCode();
		}
		return -1;
	}
	
	/**
	 * Creates the future Start reference, which is generally used for buidling
	 * the lookahead list or in a child reference.
	 * @return LookAheadStartReference the created reference
	 */
	protected LookAheadStartReference createFutureStart() {
		// The start reference is built from the definition's start node only while none is stored,
		// so repeated calls return one shared reference.
		if (startRef == null) {
			ProcessDefinition processDef = getProcessDefinition();
			StartNode startNode = processDef.getStartNode();
			setFutureStart(new LookAheadStartReference(startNode));
		}
		return startRef;
	}

	protected void addChildDialogueInfo(AppDialogueInfo info, 
										NavigableDialogueInfo nodeInfo) {
		// Nothing is attached until a future start exists. nodeInfo must be a ProcessDialogueInfo
		// because it is cast and passed as the parent of the start's dialogue info.
		LookAheadStartReference futureStart = getFutureStart();
		if (futureStart != null) {			
			ProcessDialogueInfo processNodeInfo = (ProcessDialogueInfo) nodeInfo;
			NavigableDialogueInfo childNodeInfo = 
				futureStart.getDialogueInfo(info, processNodeInfo);
			processNodeInfo.setChildDialogueInfo(childNodeInfo);
		}
	}

	public LookAheadStartReference getFutureStart() {
		return startRef;
	}

	public void setFutureStart(LookAheadStartReference start) {
		this.startRef = start;
	}
	
	/**
	 * Returns all lookahead forms of this process
	 * @return Collection of LookAheadForm
	 */
	public Collection getLookAheadForms() {
		return forms.values();
	}
	
	/**
	 * Returns the IEventTranslator for a given form ID, falling back to the
	 * base reference when this process has no such form.
	 * @param formID int the formID for which you're interested in the 
	 * 			IEventTranslator
	 * @return IEventTranslator the Translator object for the form id
	 */
	public IEventTranslator getLookAheadForm(int formID) {		
		// The int is boxed to an Integer, which matches the keys that setForms stores.
		IEventTranslator form = (IEventTranslator) forms.get(formID);
		if (form == null) {
			form = super.getLookAheadForm(formID);
		} else {
			System.out.println("Found lookahead form [" + formID + "] in process [" + 
					getName() + "]");
		}
		return form;
	}
	
	public TypeDefinition getScopingType() {
		return getProcessDefinition();
	}
	
	/** 
	 * @param form
	 * @return add the combo lists
	 */
	protected HashMap doFormFetches(Form form) {
		// Only Combo and ListBox items get a wrapper. An item whose fetch returns no map is left
		// out of the result, and a script error on one item is logged without stopping the others.
		HashMap map = new HashMap();
		try {
		for (int i=0; i<form.getItems().length; i++) {
			ViewDefinitionsWrapper wrapper = null;
			FormItem item = form.getItem(i);
			if ((Object) item instanceof Combo) {
				wrapper = new ViewDefinitionsWrapper((Combo) (Object) item);
			} else if (item instanceof ListBox) {
				wrapper = new ViewDefinitionsWrapper((ListBox)item);
			}
			if (wrapper != null) {
				try {
					ListItemMap itemMap = doViewDefsFetch(wrapper, form);
					if (itemMap != null) {
						map.put(item.getName(), itemMap);
					}
				} catch (EcmaScriptException e) {
					ShipsLog.out.asError(e);
				}

			}
		}
		} finally {
			// This runs even when a fetch throws, so the kernel session's JDBC connections are
			// closed after every call. The interpreter must be a GtEvaluator for this cast to
			// succeed.
			IGtEvaluatorClient session = ((GtEvaluator) interpreter).getKernelSession();
			if (session instanceof KernelSession) {
				((KernelSession) session).closeJdbcConnections();
			}
		}
		return map;
	}
	
	protected ListItemMap doViewDefsFetch(ViewDefinitionsWrapper wrapper, Form scopingForm) 
			throws EcmaScriptException {
		String fetchProcedure = wrapper.getLookAheadFetchProcedure();
		if (fetchProcedure != null && !fetchProcedure.equals("")) {
			// The procedure string is split at its first dot. For "Orders.byRegion", "Orders" is
			// looked up as a type in the form's scope and "byRegion" is the procedure run on it.
			// An empty string, or a type that is not a Fetch, yields null.
			int index = fetchProcedure.indexOf(".");
			String fetchName = fetchProcedure.substring(0, index);
			String fetchProcedureName = fetchProcedure.substring(index + 1);
			TypeDefinition td = Locator.getInstance().findScopedType(scopingForm, fetchName);
			if (td instanceof Fetch) {
				Fetch fetch = (Fetch) td;
				FetchConstructor constructor = 
						(FetchConstructor) FetchConstructor.initializeConstructor(fetch, (GtEvaluator) interpreter);
				FetchPrototype prototype = 
						(FetchPrototype) constructor.doLookAheadFetch(fetchProcedureName);
				return getItemMapFromViewDefs(wrapper, prototype, scopingForm);
			}
		}
		return null;
	}
	
	protected ListItemMap getItemMapFromViewDefs(ViewDefinitionsWrapper wrapper,
												 FetchPrototype prototype, Form form) 
													throws EcmaScriptException {
		return ListItemMapBuilder.buildMap(wrapper, prototype, null, form);
	}
	
	/**
	 * Each form's debug text comes before the base class's own output.
	 */
	public String getDebugString(String indent) {
		LookAheadForm[] forms = getForms();
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<forms.length; i++) {
			sb.append(forms[i].getDebugString(indent));
		}
		sb.append(super.getDebugString(indent));
		return sb.toString();
	}
	
}
