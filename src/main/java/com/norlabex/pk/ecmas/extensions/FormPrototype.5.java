package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.DateInputField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormParagraph;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.FormatDefinitionReference;
import com.norlabex.common.bpd.base.GTParagraphObject;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ListDefinitionReference;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectHolder;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TimeInputField;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.WebLink;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptBlob;
import com.norlabex.pk.ecmas.common.IEcmascriptClob;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.subtypes.GTEnumerationSubtype;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Runtime representation of a Form, which sends the values of its components
 * to the client.
 */
public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext
{
	/**
	 * Whether all values must be sent to the client rather than only updates.
	 */
	private boolean mustSendAllValues = true;

	/**
	 * Names of form holders whose bound process has already been sent to the client.
	 */
	private final Collection sentFormHolderProcesses = new Vector();

	/**
	 * Modification number at the last refresh.
	 */
	private int lastRefreshed = 0;

	/**
	 * The representation of the client form instace for this prototype.
	 */
	protected IClientFormInstance clientFormInstance;

	/**
	 * While this is null, sendAllValues sends nothing.
	 */
	protected RecordDefinitionPrototype parentObject;

	/**
	 * @see RecordFieldReference
	 */
	class ComboRecordFieldReference extends RecordFieldReference
	{
		private static final long serialVersionUID = 659384894244159609L;

		/**
		 * The 'field' is paired with the 'data' and the primary
		 * list for the 'field' is always 'data'
		 */
		private IBoundFieldReference field;

		/**
		 * data is passed to the superclass as the primary reference; field is the paired reference
		 * for the drop down list values.
		 */
		public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference data)
		{
			super(data);
			this.field = field;
		}

		/**
		 * @return Returns the field.
		 */
		public IBoundFieldReference getField()
		{
			return field;
		}

		/**
		 * @param field
		 *            The field to set.
		 */
		public void setField(IBoundFieldReference field)
		{
			this.field = field;
		}
	}

	/**
	 * Holds information about a record field.
	 */
	static class RecordFieldReference implements Serializable
	{
		private static final long serialVersionUID = -7077276590877536198L;

		private IBoundFieldReference data;

		public RecordFieldReference()
		{
			System.out.println("FOR TESTING PURPOSES ONLY ! ");
		}

		public RecordFieldReference(IBoundFieldReference data)
		{
			this.data = data;
		}

		public IBoundFieldReference getData()
		{
			return data;
		}

		public void setData(IBoundFieldReference data)
		{
			this.data = data;
		}
	};

	/**
	 * Forces refreshes even if the value hasn't changed
	 */
	private boolean forceRefresh = false;

	private ViewDefinition createDefaultPrimitiveView(ListDefinition listDef) throws EcmaScriptException
	{
		ViewDefinition viewDef = new ViewDefinition();
		// For example, a list named "Orders" gives "OrdersView" before it is made unique.
		String name = listDef.getName() + "View"; // $NON-NLS-1$
		KernelPackage defaultDocumentsPackage = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage();
		name = getUniqueNameForView(name, null, defaultDocumentsPackage);
		viewDef.setName(name);
		// The field name doesn't matter for primitives as the field name will
		// always be set to "values", so that is what we use as the
		// text and column header value.
		addViewColumn(viewDef, 1, 0, "values"); // $NON-NLS-1$
		// This entry is used only while initialising; it is replaced at the end by the view's own
		// entry in the list's package.
		viewDef.setContainingEntry(listDef.getContainingEntry());
		viewDef.setLoaded(true);
		try
		{
			viewDef.initialise();
		}
		catch (InitialisationException e)
		{
			// The error is logged and the view is still registered and returned.
			ShipsLog.out.asError("", viewDef, "InitialisationException initialising [{0}]"); // $NON-NLS-1$ //$NON-NLS-2$
			ShipsLog.out.asError(e);
		}
		ListDefinitionReference ldr = new ListDefinitionReference();
		ldr.setObject(listDef);
		viewDef.setListDefinitionReference(ldr);
		// put the view def into the same package as the list def
		KernelPackage currentPackage = listDef.getContainingEntry().getKernelPackage();
		PackageEntry entry = new PackageEntry();
		entry.setKernelPackage(currentPackage);
		entry.setTypeDefinition(viewDef);
		currentPackage.addPackageEntry(entry);
		viewDef.setContainingEntry(entry);
		return viewDef;
	}

	public String getUniqueNameForView(String originalName, ObjectDefinition objDef, KernelPackage currentPackage)
			throws EcmaScriptException
	{
		IEcmascriptInterpreter interp = getGtEvaluator();
		// Without an object definition the name is made unique within the package; otherwise it is
		// made unique among the inner types of the session type.
		if (objDef == null)
			return currentPackage.getUniqueNameForNewType(originalName);
		ObjectDefinitionConstructor odc = null;
		odc = (ObjectDefinitionConstructor) interp.lookupSessionType(objDef);
		String newName = odc.getUniqueNameForNewInnerType(originalName);
		return newName;
	}

	public void addViewColumns(ViewDefinition viewDef, RecordDefinition.InstanceFields iFields)
	{
		// A null iFields adds no columns.
		int numberOfFields = 0;
		if (iFields != null)
			numberOfFields = iFields.getNumberFields();

		for (int i = 0; i < numberOfFields; i++)
		{
			FieldDefinition fieldDef = iFields.getField(i);
			addViewColumn(viewDef, numberOfFields, i, fieldDef.getName());
		}
	}

	public void addViewColumn(ViewDefinition viewDef, int numberOfFields, int fieldIndex, String fieldName)
	{
		ListColumn listColumn = new ListColumn();
		listColumn.setFieldName(fieldName);
		listColumn.setFileNameHash(fieldName.hashCode());
		listColumn.setFieldType(0);
		listColumn.setFieldIndex(fieldIndex);
		ListColumn.Locale locale = listColumn.new Locale();
		locale.setLabel(fieldName);
		// Integer division: 3 fields give width 33 each, 99 in total. A numberOfFields of 0 throws
		// ArithmeticException; addViewColumns never reaches here with 0.
		locale.setWidth(100 / numberOfFields);
		listColumn.setLocale(locale);
		viewDef.addListColumn(listColumn);
	}

	private List sendFormHolderValues(FormHolder formHolder) throws EcmaScriptException
	{
		ESValue formHolderComponent = getProperty(formHolder.getName(), formHolder.getNameHash());
		// The bound process of a form holder is sent only the first time its name is seen; later
		// refreshes only refresh the holder control. Holders are tracked by name, so two holders
		// with the same name share one send.
		if (!sentFormHolderProcesses.contains(formHolder.getName()))
		{
			sentFormHolderProcesses.add(formHolder.getName());
			sendBoundProcessForFormHolder(formHolder);
		}
		if (formHolderComponent instanceof IFormHolder)
		{
			IFormHolder formHolderControl = (IFormHolder) formHolderComponent;
			return formHolderControl.refresh();
		}
		return null;
	}

	private void sendObjectHolderValues(ObjectHolder objectHolder) throws EcmaScriptException
	{
		ESValue objectHolderComponent = getProperty(objectHolder.getName(), objectHolder.getNameHash());
		if (objectHolderComponent instanceof GTObjectHolderControl)
		{
			((GTObjectHolderControl) objectHolderComponent).refresh();
		}
	}

	private void sendEmptyListValue(DataComponent dataComponent, ViewDefinition viewDefinition)
			throws ClientCommunicationException, EcmaScriptException
	{
		// Without a view, nothing is sent.
		if (viewDefinition != null)
		{
			ViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client.getFormLocale(), false,
					dataComponent, this, client);
			// Sends an empty list with no selected rows.
			client.setListComponentValue(clientFormInstance, dataComponent, viewProcessor, new ArrayList(),
					new BitSet());
		}
	}

	private void sendEmptyTreeValue(TreeComponent treeComponent) throws EcmaScriptException,
			com.norlabex.common.client.grasp.ClientCommunicationException
	{
		// The cast assumes the property of a tree component is a GTTreeControl. The server-side
		// tree is cleared before the client selection and value.
		GTTreeControl treeControl = (GTTreeControl) getProperty(treeComponent.getName(), treeComponent.getNameHash());
		treeControl.clear();
		client.clearTreeNodeSelection(getFormId(), treeComponent.getObjectId());
		client.setTreeNodeValue(treeControl.getFormId(), treeControl.objectID);
	}

	private void sendWebLinkValues(DataComponent dataComponent) throws ClientCommunicationException, EcmaScriptException
	{
		GTWebLinkControl webLinkControl = (GTWebLinkControl) getProperty(dataComponent.getName(), dataComponent
				.getNameHash());
		// All seven attributes are sent on every call, whether or not they changed.
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "TEXT",
				webLinkControl.getAttributeValue("TEXT"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "HREF",
				webLinkControl.getAttributeValue("HREF"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "REL",
				webLinkControl.getAttributeValue("REL"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "TARGET",
				webLinkControl.getAttributeValue("TARGET"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "DESCRIPTION",
				webLinkControl.getAttributeValue("DESCRIPTION"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "ONCLICK",
				webLinkControl.getAttributeValue("ONCLICK"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "HINT_TEXT",
				webLinkControl.getAttributeValue("HINT_TEXT"));
	}

	private IRefreshCompleteListener sendFormParagraphValues(DataComponent dataComponent,
			GTParagraphContentPrototype gtpc) throws ClientCommunicationException, EcmaScriptException
	{
		String locale = client.getFormLocale();

		sendFormParagraphText(dataComponent, gtpc, locale);
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "URL", gtpc
				.getURL());

		sendFormParagraphObjectList(dataComponent, gtpc, locale);

		// The paragraph content is returned as the listener so the caller can signal when the
		// refresh is complete.
		return gtpc;
	}

	private void sendFormParagraphText(DataComponent dataComponent, GTParagraphContentPrototype gtpc, String locale)
			throws ClientCommunicationException
	{
		// An update is sent only when the paragraph supports it and a full send is not required;
		// because mustSendAllValues starts as true, the first send is always the full text.
		if (gtpc.shouldSendAsUpdate() && !mustSendAllValues)
		{
			sendFormParagraphTextAsUpdate(dataComponent, gtpc, locale);
		} else
		{
			// Set all text
			sendFormParagraphTextAsValue(dataComponent, gtpc, locale);
		}
	}

	private void sendFormParagraphTextAsUpdate(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			String locale) throws ClientCommunicationException
	{
		// First send appended text
		boolean sendAsUpdatePerformed = false;
		// When there is no appended text, nothing is sent at all. If the client refuses the
		// update, the whole text is sent instead.
		if (gtpc.hasAppendedText(locale))
		{
			String text = gtpc.getAppendedText(locale);
			sendAsUpdatePerformed = client.sendComponentValueUpdate(clientFormInstance, dataComponent, text);
			if (!sendAsUpdatePerformed)
				sendFormParagraphTextAsValue(dataComponent, gtpc, locale);
		}
	}

	private void sendFormParagraphTextAsValue(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			String locale) throws ClientCommunicationException
	{
		String text = gtpc.getText(locale);
		client.setComponentValue(clientFormInstance, dataComponent, text);
	}

	private void sendFormParagraphObjectList(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			String locale) throws ClientCommunicationException, EcmaScriptException
	{
		IViewProcessor viewProcessor = gtpc.getViewProcessor(dataComponent.getName(), locale);
		List<GTParagraphObject> appendedValues = gtpc.getAppendedParagraphObjects();
		List<GTParagraphObject> allValues = gtpc.getParagraphObjects();

		// Uses the same choice between update and full value as the paragraph text.
		if (gtpc.shouldSendAsUpdate() && !mustSendAllValues)
		{
			sendFormParagraphObjectListAsUpdate(dataComponent, gtpc, viewProcessor, appendedValues, allValues);
		} else
		{
			sendFormParagraphObjectListAsValue(dataComponent, viewProcessor, allValues);
		}
	}

	private void sendFormParagraphObjectListAsUpdate(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			IViewProcessor viewProcessor, List appendedValues, List allValues) throws ClientCommunicationException,
			EcmaScriptException
	{
		boolean sendAsUpdatePerformed;
		// Without an operation history, nothing is sent. If the client refuses the update, the
		// full object list is sent instead.
		if (gtpc.hasOperationHistory())
		{
			sendAsUpdatePerformed = client.sendSingleListUpdate(clientFormInstance, dataComponent, viewProcessor, gtpc
					.getOperationHistory(), appendedValues, new BitSet());
			if (!sendAsUpdatePerformed)
			{
				sendFormParagraphObjectListAsValue(dataComponent, viewProcessor, allValues);
			}
		}
	}

	private void sendFormParagraphObjectListAsValue(DataComponent dataComponent, IViewProcessor viewProcessor,
			List<GTParagraphObject> values) throws ClientCommunicationException, EcmaScriptException
	{
		client.setListComponentValue(clientFormInstance, dataComponent, viewProcessor, values, new BitSet());
	}

	private void sendClobValue(DataComponent dataComponent, IEcmascriptClob clobValue)
			throws ClientCommunicationException
	{
		client.setComponentValue(clientFormInstance, dataComponent, clobValue);
	}

	private void sendBlobValue(DataComponent dataComponent, IEcmascriptBlob blobValue)
			throws ClientCommunicationException
	{
		client.setComponentValue(clientFormInstance, dataComponent, blobValue);
	}

	@Override
	public String getContext()
	{
		// For example, a form named "Orders" gives the context "Orders:".
		return getForm().getName() + ":";
	}

	private void sendFormattableValue(DataComponent dataComponent, IBoundFieldReference rfr)
			throws ClientCommunicationException
	{
		// sends the value of a component attribute,
		// also tries to format the value if a format is available
		Format format = null;
		// A text field takes its format from the locale variant matching the form locale; without
		// a locale there is no format.
		if (dataComponent instanceof TextField)
		{
			TextField field = (TextField) dataComponent;
			TextField.Locale fl = field.getTextFieldLocale();
			if (fl != null)
			{
				String locale = client.getFormLocale();
				fl = fl.matchTextFieldVariant(locale);
				format = fl.getFormat();
			}
		} else if ((dataComponent instanceof DateInputField || dataComponent instanceof TimeInputField)
				&& rfr.isValid() && rfr.getValue() instanceof DatePrototype)
		{
			// Date and time values use a fixed pattern that does not depend on the form locale.
			format = new Format();
			format.setFormatParameter("yyyy-MM-dd HH:mm:ss");
			FormatDefinitionReference formatter = new FormatDefinitionReference();
			formatter.setName("DateFormat");
			format.setFormatter(formatter);
		}
		// Format may still be null here when neither case applied.
		String formattedString = rfr.getFormattedValue(format, this, client.getFormLocale());
		client.setComponentValue(clientFormInstance, dataComponent, formattedString);
	}

	private void refreshObjectHolders() throws EcmaScriptException
	{
		processObjectHolders();
	}

	private List sendAllValues(int modificationNumber) throws EcmaScriptException,
			com.norlabex.common.client.grasp.ClientCommunicationException
	{
		List refreshListeners = new ArrayList();
		// With no parent object, or no client, nothing is sent, an empty list is returned and
		// lastRefreshed is left unchanged.
		if (parentObject != null)
		{
			if (client == null)
				return refreshListeners;

			Form form = getForm();
			if (form != null)
			{

				// Items are sent in form order. Items that are not holders or data components are
				// skipped.
				for (int i = 0; i < form.getNumberItems(); i++)
				{
					FormItem formItem = form.getItem(i);
					if (formItem instanceof FormHolder)
					{
						// A holder whose property is not an IFormHolder returns null and adds no
						// listeners.
						List listeners = sendFormHolderValues((FormHolder) formItem);
						if (listeners != null)
							refreshListeners.addAll(listeners);
					} else if (formItem instanceof ObjectHolder)
					{
						sendObjectHolderValues((ObjectHolder) formItem);
					} else if (formItem instanceof DataComponent)
					{
						RecordFieldReference recordFieldReference = getBoundFields((DataComponent) formItem);
						IRefreshCompleteListener listener = sendDataComponentValue(modificationNumber,
								(DataComponent) formItem, recordFieldReference);
						if (listener != null)
						{
							refreshListeners.add(listener);
						}
					}
				}
			}
			// Records the evaluator's current modification number rather than the
			// modificationNumber argument, so it reflects any changes made while values were being
			// sent.
			lastRefreshed = getGtEvaluator().getModificationNumber();
		}
		return refreshListeners;
	}

	// Sends the value of a data component to the client and returns the
	// refresh listener, or null if nothing was sent that needs one.
	private IRefreshCompleteListener sendDataComponentValue(int modificationNumber, DataComponent dataComponent,
			RecordFieldReference recordFieldReference) throws ClientCommunicationException, EcmaScriptException
	{
		IRefreshCompleteListener refreshListener = null;
		if (recordFieldReference != null)
		{
			ViewDefinition viewDefinition = getComponentView(dataComponent);
			IBoundFieldReference ref = recordFieldReference.getData();
			if (ref != null && ref.isValid())
			{
				ESValue esValue = getValueOfRecordFieldRef(dataComponent, ref);
				// The value is read even when it has not changed and nothing is sent. forceRefresh
				// sends it regardless of the modification number.
				if (ref.hasChanged(modificationNumber) || forceRefresh)
				{
					refreshListener = sendDataComponentValueInner(dataComponent, esValue, ref, viewDefinition,
							modificationNumber);
				}
			}

			// For supporting drop down list components we need to see if the value
			// of the list field needs to be updated
			if (recordFieldReference instanceof ComboRecordFieldReference)
			{
				ref = ((ComboRecordFieldReference) recordFieldReference).getField();
				if (isValidFieldReference(ref) && (forceRefresh || ref.hasChanged(modificationNumber)))
				{
					// A list value fills the component as a list, an object shows its view text,
					// and any other value goes through the enumeration or format path.
					if (ref.getValue() instanceof ListDefinitionPrototype)
						refreshListener = sendListComponentValues(dataComponent,
								(ListDefinitionPrototype) ref.getValue(), viewDefinition, modificationNumber);
					else if (ref.getValue() instanceof ObjectDefinitionPrototype)
					{
						String selectedValue = getComboDisplayedTextForObject((ObjectDefinitionPrototype) ref
								.getValue(), viewDefinition, dataComponent);
						// A null displayed text is sent as an empty string.
						client.setComponentValue(clientFormInstance, dataComponent, selectedValue != null ? selectedValue
								: "");
					} else
					{
						boolean wasEnumerationSubtype = false;
						// The enumeration path is tried only when the data reference is invalid or
						// its value is not a list. Otherwise, or when the field has no enumeration
						// subtype, the formatted value is sent.
						if (!recordFieldReference.getData().isValid()
								|| !(recordFieldReference.getData().getValue() instanceof ListDefinitionPrototype))
							wasEnumerationSubtype = sendEnumerationSubtypeData(dataComponent, viewDefinition, ref,
									modificationNumber);
						if (!wasEnumerationSubtype)
							sendFormattableValue(dataComponent, ref);
					}
				}
			}

		} else
		{
			// Components without bound fields carry only static content, so paragraphs and web
			// links are sent only on a full send.
			if (dataComponent instanceof FormParagraph && mustSendAllValues)
			{
				sendStaticFormParagraphValues((FormParagraph) dataComponent);

			}
			if (dataComponent instanceof WebLink && mustSendAllValues)
			{
				sendWebLinkValues(dataComponent);
			}

		}
		return refreshListener;
	}

	private boolean sendEnumerationSubtypeData(DataComponent dataComponent, ViewDefinition viewDefinition,
			IBoundFieldReference ref, int modificationNumber) throws EcmaScriptException,
			ClientCommunicationException
	{
		String name = ref.getRecordFieldName();
		IRecord record = ref.findRecord(name);
		if (record != null)
		{
			// The name's String hash is passed together with the name to look up the attribute.
			int hash = name.hashCode();
			// obtain the index of the field from the object
			int index = record.findAttributeIndex(hash, name);
			// use this index to obtain the type of the field
			IConstrainedType subtype = record.getSubtype(index);
			if (subtype instanceof GTEnumerationSubtype)
			{
				ListDefinitionPrototype values = ((GTEnumerationSubtype) subtype).getESValues();
				ESValue value = ref.getValue();
				// Null, ESNull and ESUndefined leave the current selection of the enumeration list
				// unchanged.
				if (value != null && value != ESNull.theNull && value != ESUndefined.theUndefined)
				{
					// select the relevant item if it exists
					int valueIndex = ((List) values.toJavaObject()).indexOf(value);
					if (valueIndex != -1)
					{
						values.selectItem(valueIndex, false);
					}
				}
				// The refresh is completed here straight away rather than passed back, so the
				// caller gets no listener on this path.
				IRefreshCompleteListener listener = sendListComponentValues(dataComponent, values, viewDefinition,
						modificationNumber);
				listener.refreshComplete();
				return true;
			}
		}
		return false;
	}

	private String getComboDisplayedTextForObject(ObjectDefinitionPrototype obj, ViewDefinition viewDefinition,
			DataComponent dataComponent) throws EcmaScriptException
	{
		boolean isTabular = getIsTabular(dataComponent);
		// Without a view, the displayed text is an empty string.
		if (viewDefinition != null)
		{
			ViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client.getFormLocale(), isTabular,
					dataComponent, this, client);
			ViewElement viewElement = viewProcessor.applyView(obj);
			return viewElement.getValue();
		}
		return "";
	}

}
