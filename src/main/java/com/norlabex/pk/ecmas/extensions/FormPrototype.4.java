package com.norlabex.pk.ecmas.extensions;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.CheckBox;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.ComboBind;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormParagraph;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ListDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PopdownCombo;
import com.norlabex.common.bpd.base.RadioButton;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.RecordViewDefinitionReference;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.TreeViewDefinitionReference;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.WebLink;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspView;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListOperationData;
import com.norlabex.pk.nav.KernelProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

public class FormPrototype extends GTFormControl implements IEventTranslator,
		IConstants, IEcmascriptForm, IFormatContext {

	private GTObjectHolderControl parentObjectHolder;

	/**
	 * Reference to the client form instance
	 */
	protected IClientFormInstance clientFormInstance;

	/**
	 * The parent EcmaScript Object
	 */
	protected RecordDefinitionPrototype parentObject;

	/**
	 * Views generated on-the-fly for lists, keyed by the list definition's
	 * logical URL.
	 */
	private static Map<String, ViewDefinition> generatedViews =
			Collections.synchronizedMap(new HashMap<String, ViewDefinition>());

	/**
	 * Holds the combo's list in data and its bound value field separately. The value field may be
	 * null.
	 */
	class ComboRecordFieldReference extends RecordFieldReference {

		private static final long serialVersionUID = 659384894244159609L;

		private IBoundFieldReference field;

		public ComboRecordFieldReference(IBoundFieldReference field,
				IBoundFieldReference list) {
			super(list);
			this.field = field;
		}

		public IBoundFieldReference getField() {
			return field;
		}

		public void setField(IBoundFieldReference field) {
			this.field = field;
		}

	}

	/**
	 * A simple class to hold the results from the getBoundFieldsForDataComponent methods.
	 *
	 */
	static class RecordFieldReference implements Serializable {

		private static final long serialVersionUID = -7077276590877536198L;

		private IBoundFieldReference data;
		
		public RecordFieldReference() {
			System.out.println("FOR TESTING PURPOSES ONLY ! ");
		}

		public RecordFieldReference(IBoundFieldReference data) {
			this.data = data;
		}

		public IBoundFieldReference getData() {
			return data;
		}

		public void setData(IBoundFieldReference data) {
			this.data = data;
		}

	}

	private boolean forceRefresh = false;

	/**
	 * Returns null when no token names an ObjectField.
	 */
	private ObjectField getBoundFieldForDataComponent(String dataComponentName) {
		
		// Without a holder, the component name is first mapped through its binding. With a holder,
		// the name is already the dotted field path.
		String boundFieldName = dataComponentName;
		if (parentObjectHolder == null) {
			boundFieldName = getBoundFieldNameForDataComponent(dataComponentName);
		}

		StringTokenizer st = new StringTokenizer(boundFieldName, ".");
		RecordDefinition parentObjectDefinition = parentObject
				.getRecordDefinition();
		FieldDefinition field = null;

		// With a parent object holder, the dotted path is walked one segment at a time, and the
		// field of the last segment is returned. Without one, the first token naming an
		// ObjectField is returned. Tokens that are not ObjectFields are skipped without changing
		// the definition being searched. If no token matches, the result is null.
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			field = Locator.getInstance().findFieldDefinition(parentObjectDefinition, name);
			if ((field != null) && (field instanceof ObjectField)) {
				ObjectField castedField = (ObjectField) field;
				if (getParentObjectHolder() != null) {
					if (!st.hasMoreTokens()) {
						return castedField;
					}
					// The next segment is looked up in the record type of this field, so every
					// segment except the last must name a field whose type is a RecordDefinition.
					parentObjectDefinition = (RecordDefinition) castedField.getTypeDefinition().getTypeDefinition();
				} else {
					return castedField;
				}
			}
		}
		return null;
	}

	private RecordFieldReference getBoundFieldsForDataComponent(DataComponent dataComponent) {
		
		String boundFieldName = getBoundFieldNameForDataComponent(dataComponent.getName());

		RecordFieldReference boundFields = 
				new RecordFieldReference(createFieldReference(boundFieldName));
		return boundFields;
		
	}

	/**
	 * A Bind on the form field takes precedence. Otherwise the link name is used directly, but
	 * only if it names an instance attribute or a type attribute of the parent record. If neither
	 * matches, the result is null.
	 */
	private RecordFieldReference getBoundFieldsForDataComponent(WebLink webLink) {
		
		String componentName = webLink.getName();
		String boundFieldName = null;
		FormField formField = getFormField();
		
		if (formField != null) {
			Bind binds[] = formField.getBinds();
			for (int i = 0; i < binds.length; i++) {
				if (componentName.equals(binds[i].getDataComponent())) {
					boundFieldName = binds[i].getData();
					return new RecordFieldReference(
							createFieldReference(boundFieldName));
				}
			}
		}
			
		int attrIndex = Locator.findInstanceAttributeIndex(parentObject.getRecordDefinition(),
				componentName);
		if (attrIndex == -1) {
			attrIndex = Locator.getInstance().findTypeAttributeIndex(parentObject.getRecordDefinition(), 
					componentName);
		}
		if (attrIndex != -1) {
			return new RecordFieldReference(createFieldReference(componentName));
		}

		return null;
		
	}

	/**
	 * Resolved the same way as a WebLink: the bind first, then the paragraph name as an attribute,
	 * else null.
	 */
	private RecordFieldReference getBoundFieldsForDataComponent(FormParagraph formParagraph) {
		
		String componentName = formParagraph.getName();
		String boundFieldName = null;
		FormField formField = getFormField();
		
		if (formField != null) {
			Bind binds[] = formField.getBinds();
			for (int i = 0; i < binds.length; i++) {
				if (componentName.equals(binds[i].getDataComponent())) {
					boundFieldName = binds[i].getData();
					return new RecordFieldReference(
							createFieldReference(boundFieldName));
				}
			}
		}
			
		int attrIndex = Locator.findInstanceAttributeIndex(parentObject.getRecordDefinition(),
				componentName);
		if (attrIndex == -1) {
			attrIndex = Locator.getInstance().findTypeAttributeIndex(parentObject.getRecordDefinition(), 
					componentName);
		}
		if (attrIndex != -1) {
			return new RecordFieldReference(createFieldReference(componentName));
		}

		return null;
		
	}

	private RecordFieldReference getBoundFieldsForDataComponent(RadioButton radio) {
		// Radio buttons bind through their group name, so every button in a group shares one
		// field.
		String boundFieldName = getBoundFieldNameForDataComponent(radio.getGroupName());
		RecordFieldReference boundFields = new RecordFieldReference(createFieldReference(boundFieldName));
		return boundFields;
	}

	private RecordFieldReference getBoundFieldsForDataComponent(Combo combo) {
		String componentName = combo.getName();
		String boundField = null;
		// The list defaults to the component name. The first ComboBind for this component supplies
		// both the value field and the list name. If no ComboBind is found, the field reference
		// stays null.
		String boundList = componentName;

		FormField formField = getFormField();

		if (formField != null) {
			Bind binds[] = formField.getBinds();
			for (int i = 0; i < binds.length; i++) {
				Bind bind = binds[i];
				if (componentName.equals(bind.getDataComponent())
						&& bind instanceof ComboBind) {
					boundField = binds[i].getData();
					boundList = ((ComboBind) bind).getList();
					break;
				}
			}
		}

		IBoundFieldReference fieldRef = null;
		if (boundField != null) {
			fieldRef = createFieldReference(boundField);
		}
		IBoundFieldReference listRef = createFieldReference(boundList);
		// If the bound list name does not resolve, the component name is tried as the list.
		if (!listRef.isValid()) {
			listRef = createFieldReference(componentName);
		}
		
		return new ComboRecordFieldReference(fieldRef, listRef);
	}
	
	public String getBoundListName(Combo combo) {
		RecordFieldReference recordFieldRef = getBoundFieldsForDataComponent(combo);
		// This returns the list's field name, which ComboRecordFieldReference keeps as its data,
		// not the combo's value field.
		return recordFieldRef.getData().getRecordFieldName();
	}

	boolean getForceRefresh() {
		return forceRefresh;
	}

	// Sends the label of a form item to the client; subclasses supply how the
	// label text is taken from the translation or the locale variant.
	private abstract class LabelSetter implements Serializable {

		private static final long serialVersionUID = 8978587533548165123L;

		public void invoke(FormItem formItem, int modificationNumber) {

			List recordFieldReferences = null;
			recordFieldReferences = getBoundFieldsToLabels(formItem);

			// send the label once, as soon as a bound field has changed
			if ((recordFieldReferences != null) && !recordFieldReferences.isEmpty()) {
				for (int j = 0; j < recordFieldReferences.size(); j++) {
					RecordFieldReference recordFieldReference = (RecordFieldReference) recordFieldReferences.get(j);
					IBoundFieldReference ref = recordFieldReference.getData();
					// A label is sent at most once per item on each call, as soon as any bound
					// field has changed since modificationNumber. A forced refresh sends it even
					// when nothing has changed.
					if (ref.hasChanged(modificationNumber) || getForceRefresh()) {
						String localeToUse = client.getFormLocale();
						IFormItemTranslation formItemTranslation = TranslationUtils.getFormItemTranslation(formItem
								.getTranslationKey(), localeToUse);
						FormItem.Locale variant = formItem
								.getFormItemLocale();
						String label = null;
						// With no locale variant, the label stays null and LABEL is still sent
						// with null. When a variant exists, the parent object must be a
						// ProcessDefinitionPrototype for placeholder expansion.
						if (variant != null) {
							variant = variant.matchFormItemVariant(localeToUse);
							label = expandPlaceholders(getVariantLabel(formItemTranslation, variant), (ProcessDefinitionPrototype) getParentObject());
						}
						try {
							GTFormControl fc = (GTFormControl) getProperty(formItem.getName(),
									formItem.getNameHash());

							fc.sendControl("LABEL", label);
						} catch (EcmaScriptException e) {
							ShipsLog.out.asWarning(e);
						}
						break;
					}
				}
			}

		}

		public abstract String getVariantLabel(IFormItemTranslation formItemTranslation,
				FormItem.Locale variant);

	}

	private void sendAllLabels(int modificationNumber) {
		// Labels are sent only when there is a parent object, a client and a form.
		if (parentObject == null) {
			// nothing to send stuff to, return
			return;
		}

		if (client == null) {
			return;
		}

		Form form = getForm();
		if (form == null) {
			return;
		}

		int numberItems = form.getNumberItems();
		for (int i = 0; i < numberItems; i++) {
			final FormItem formItem = form.getItem(i);

			if (formItem instanceof Button) {
				new LabelSetter() {

					private static final long serialVersionUID = 4204715972816687978L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						// A translated label takes precedence, and the variant's own label is used
						// only when there is no translation. The same rule applies to radio
						// buttons, check boxes and text labels. Other item kinds get no label.
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof Button.Locale)) {
							label = ((Button.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			} else if (formItem instanceof RadioButton) {
				new LabelSetter() {

					private static final long serialVersionUID = -6120203417528942201L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof RadioButton.Locale)) {
							label = ((RadioButton.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			} else if (formItem instanceof CheckBox) {
				new LabelSetter() {

					private static final long serialVersionUID = -8370079497561152979L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof CheckBox.Locale)) {
							label = ((CheckBox.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			} else if (formItem instanceof TextLabel) {
				new LabelSetter() {

					private static final long serialVersionUID = -6925418387444205276L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof TextLabel.Locale)) {
							label = ((TextLabel.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			}
		}
	}

	/**
	 * Send values for the given tree component to the client associated with
	 * this form.
	 * 
	 * @param treeComponent
	 *            the TreeComponent we are sending data for.
	 * @param esValue
	 *            The ecmascript object containing the value we're sending over.
	 * @throws EcmaScriptException
	 * @throws ClientCommunicationException
	 */
	private void sendTreeComponentValues(TreeComponent treeComponent,
			RecordDefinitionPrototype esValue) throws EcmaScriptException,
			ClientCommunicationException {
		GTTreeControl treeControl = (GTTreeControl) getProperty(treeComponent
				.getName(), treeComponent.getNameHash());

		RecordViewDefinitionReference rvdr = treeComponent.getRecordViewDefinitionRef();
		TreeViewDefinitionReference tvdr = treeComponent.getTreeViewDefinitionRef();
		// A record view takes precedence over a tree view, and the default tree is used only when
		// neither resolves. If the tree view builds nothing, setNodeValue is skipped.
		if (rvdr != null && rvdr.getRecordViewDefinition() != null) {
			treeControl.constructTree(rvdr.getRecordViewDefinition(), esValue);
		} else if (tvdr != null && tvdr.getTreeViewDefinition() != null) {
			boolean constructed = treeControl.constructTree(tvdr.getTreeViewDefinition(), esValue, true);
			if (!constructed) {
				return;
			}
		} else {
			treeControl.constructTree(esValue);
		}
		treeControl.setNodeValue();
	}

	// Used by sendListComponentValues() to work out whether we need to send an
	// entire list, or just updates to a list.
	private final WeakHashMap fullListsSentToClient = new WeakHashMap();

	/**
	 * Send values for the given list component to the client associated with
	 * this form.
	 * 
	 * @param dataComponent
	 *            The list component we are sending
	 * @param ldp
	 *            The listdefinition object containing the data we are sending
	 * @param viewDefinition
	 *            The view to use when sending the data
	 * @param modificationNumber
	 *            Unless this is -1, we will check the ListDefinitionPrototype's
	 *            operation history to see if we can send single element
	 *            updates
	 * @return the ListDefinitionPrototype that was sent
	 * @throws ClientCommunicationException
	 * @throws EcmaScriptException
	 */
	private IRefreshCompleteListener sendListComponentValues(DataComponent dataComponent,
			ListDefinitionPrototype ldp, ViewDefinition viewDefinition,
			int modificationNumber) throws ClientCommunicationException,
			EcmaScriptException {
		// Without a view nothing is sent, but the list is still returned to the caller.
		if (viewDefinition == null) {
			return ldp;
		}
		boolean isTabular = getIsTabular(dataComponent);

		String dataComponentName = dataComponent.getName();
		// ListBox and PopdownCombo components can be updated element by
		// element once the full list has been sent
		if (((dataComponent instanceof ListBox) ||
				(dataComponent instanceof PopdownCombo)) && 
				(modificationNumber != -1) &&
				ldp.updateSingleElementOnly() &&
				fullListsSentToClient.containsKey(dataComponentName)) {
			// Try the single element update first; if it cannot be done, fall
			// back to sending the whole list.
			boolean singleListElementUpdateSent = sendListUpdates(dataComponent, ldp,
					viewDefinition, isTabular);
			// If singleElement update was sent, then return now.
			// Otherwise fall through to the rest of the method and actually
			// build the ViewProcessor that we need.
			if (singleListElementUpdateSent) {
				return ldp;
			}
		}

		IViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client
				.getFormLocale(), isTabular, dataComponent, this, client);

		List values = (List) ldp.toJavaObject();
		client.setListComponentValue(clientFormInstance, dataComponent,
				viewProcessor, values, ldp.getSelectionSet());
		// record what we have just sent over
		fullListsSentToClient.put(dataComponentName, Boolean.TRUE);
		return ldp;
	}

	/**
	 * We take the ListOperationData from the ldp and send them over to the
	 * client as individual events.
	 * 
	 * @param dataComponent
	 *            The list component being updated
	 * @param ldp
	 *            The ListDefinitionPrototype we're sending over
	 * @param viewDefinition
	 *            The view to use when formatting the data
	 * @param isTabular
	 *            Whether the data is tabular
	 * @return true if the updates were actually processed and sent, false
	 *         otherwise. False implies that the client should be sent the
	 *         entire list instead of just updates. This will happen when
	 *         removals are mixed with other operations.
	 * @throws ClientCommunicationException
	 * @throws EcmaScriptException
	 */
	private boolean sendListUpdates(DataComponent dataComponent, ListDefinitionPrototype ldp,
			ViewDefinition viewDefinition, boolean isTabular)
			throws ClientCommunicationException, EcmaScriptException {

		List operationHistory = ldp.getOperationHistory();
		Iterator operations = operationHistory.iterator();
		// This is the mask we're going to send to the client to tell it what of
		// the new elements are selected.
		BitSet historySelectionSet = new BitSet(operationHistory.size());
		BitSet fullSelectionSet = getOriginalSelectionSet(ldp, operationHistory);

		int selectionIndex = 0;

		int removeCount = 0;
		int nonRemoveCount = 0;

		// List of changed elements for single list update on client.
		List changedElements = new ArrayList();

		// Traverse the history list, collecting the changed elements and
		// their selection state
		while (operations.hasNext()) {
			ListOperationData data = (ListOperationData) operations.next();
			if (data.getModificationType() == 2) {
				++removeCount;
			} else {
				++nonRemoveCount;
			}
			if ((removeCount > 0) && (nonRemoveCount > 0)) {
				// An operation history that mixes removals with any other kind returns false
				// before anything is sent, so the caller sends the whole list instead. Entries
				// with modification type 2 are counted as removals.
				return false;
			}
			int modifiedElementIndex = data.getModifiedElementIndex();
			changedElements.add(data.getModifiedElement());
			// Selection bits are packed in the order of the operations that carry a non-negative
			// index. For example, with operations on elements 5 and 2 and a full selection of {2},
			// the bits sent are {1}. An operation with a negative index still adds its element but
			// takes no bit, so bit positions follow only the indexed operations.
			if (modifiedElementIndex >= 0) {
				historySelectionSet.set(selectionIndex++, fullSelectionSet
						.get(modifiedElementIndex));
			}
		}

		// Removals need only the view name. Additions and changes are formatted through a
		// ViewProcessor.
		if (removeCount > 0) {
			String viewName = GraspView.getUniqueViewname(viewDefinition);
			return client.sendSingleListRemove(clientFormInstance, dataComponent, viewName,
					operationHistory);
		} else {
			IViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client.getFormLocale(),
					isTabular, dataComponent, this, client);

			// An empty history reaches this call with no changed elements and an empty selection.
			return client.sendSingleListUpdate(clientFormInstance, dataComponent, viewProcessor,
					operationHistory, changedElements, historySelectionSet);
		}
	}

	/**
	 * Get the original selection set for the ListDefintionPrototype ldp. If
	 * none is set, an empty one is returned.
	 * 
	 * @param ldp
	 * @param operationHistory
	 * @return the selection set of the list
	 */
	private BitSet getOriginalSelectionSet(ListDefinitionPrototype ldp, List operationHistory) {
		BitSet fullSelectionSet = ldp.getSelectionSet();
		if (fullSelectionSet == null) {
			// No selection on the list means every element is unselected.
			fullSelectionSet = new BitSet(operationHistory.size());
		}
		return fullSelectionSet;
	}

	/**
	 * Returns the view to be used to format the objects in the list definition
	 * specified. If no correct view exists, one is generated on-the-fly using
	 * the <code>listDef</code>'s field definitions.
	 * 
	 * @param listDef
	 *            The <code>ListDefinition</code> object for which the view must
	 *            be generated
	 * @return The view to be used when the list is used in a form
	 * @throws EcmaScriptException
	 *             In case of errors in the ListDefinition
	 */
	protected ViewDefinition getView(ListDefinition listDef) throws EcmaScriptException
	{
		ViewDefinition viewDefinition = generatedViews.get(listDef.getLogicalUrl());

		// Lookup and store are separate steps, so concurrent callers may each build a view, and
		// the later put replaces the earlier one.
		if (viewDefinition == null)
		{
			boolean saveView = false;
			// Views for GTList are always cached. Other generated views are cached only when hot
			// updates are off. Otherwise a new view is built on every call, and each one is added
			// as an inner type of the containing object.
			if (listDef.getName().equals("GTList")) {
				viewDefinition = createDefaultPrimitiveView(listDef);
				saveView = true;
			} else {
				viewDefinition = createDefaultView(listDef);
				if (!KernelProperties.getAllowHotUpdates()) saveView = true;				
			}
			if (saveView) {
				generatedViews.put(listDef.getLogicalUrl(), viewDefinition);
			}
		}

		return viewDefinition;
	}

	private ViewDefinition createDefaultView(ListDefinition unvalidatedListDef)
			throws EcmaScriptException {
		
		ViewDefinition viewDef = new ViewDefinition();
		// The list definition is validated before its record types and containing object are read.
		ListDefinition listDef = (ListDefinition) 
		  Locator.getInstance().validateDefinition( unvalidatedListDef );
		ObjectDefinition objDef = listDef.getContainingObject();

		// The base name is the list name plus "View". For example, "Orders" gives "OrdersView",
		// made unique within the containing object and package.
		String name = listDef.getName() + "View";
		name = getUniqueNameForView(name, objDef, listDef.getContainingEntry().getKernelPackage());
		viewDef.setName(name);

		/*
		 * Get the fields from the record definitions and add to the columns
		 */
		for (int i = 0; i < listDef.getRecordTypes().length; i++) {
			RecordDefinitionReference rdr = listDef.getRecordType(i);
			RecordDefinition recordDef = (RecordDefinition) rdr.getObject();
			RecordDefinition.InstanceFields iFields = recordDef.getInstanceFields();
			
			addViewColumns(viewDef,iFields);
			
		}

		// The containing entry and object are set before initialise.
		viewDef.setContainingEntry(listDef.getContainingEntry());
		viewDef.setContainingObject(objDef);

		if (objDef != null) {
			objDef.addInnerType(viewDef);
		}

		IEcmascriptInterpreter interp = getGtEvaluator();

		// The view is marked loaded before initialise.
		viewDef.setLoaded(true);
		
		try {
			viewDef.initialise();
		} catch ( InitialisationException e ) {
			ShipsLog.out.asError( "", viewDef, "InitialisationException initialising [{0}]" );
			ShipsLog.out.asError( e );
		}

		// The session type for the containing object is initialised again after the new view has
		// been added to it as an inner type.
		if (objDef != null) {	
			ObjectDefinitionConstructor odc = null;
			odc = (ObjectDefinitionConstructor) interp.lookupSessionType(objDef);
			odc.initialise();
		}

		/* Set the list definition reference after initialisation */
		ListDefinitionReference ldr = new ListDefinitionReference();
		ldr.setObject(listDef);
		viewDef.setListDefinitionReference(ldr);
		
		// With no containing object, the view is registered as an entry of its own in the list's
		// package. That entry replaces the containing entry set above.
		if (objDef==null) {
			KernelPackage currentPackage = listDef.getContainingEntry().getKernelPackage();
			PackageEntry entry = new PackageEntry();
			entry.setKernelPackage(currentPackage);
			entry.setTypeDefinition(viewDef);
		    currentPackage.addPackageEntry(entry);
		    viewDef.setContainingEntry(entry);
		}

		return viewDef;
	}

}
