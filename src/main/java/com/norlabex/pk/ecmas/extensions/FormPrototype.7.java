package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.auto.EventProcedureDescriptor;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.bpd.base.BackgroundColour;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormHolderBind;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MultipleFormHolder;
import com.norlabex.common.bpd.base.NamedView;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.ObjectHolder;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewDefinitionReference;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.StyleObjectReference;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.SelectableControl;
import com.norlabex.pk.ecmas.extensions.autoGeneration.ProcessDescriptor;
import com.norlabex.pk.ecmas.extensions.formControls.GTMultipleFormHolderControl;
import com.norlabex.pk.ecmas.extensions.util.FormHolderBindDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext {

  private GTObjectHolderControl parentObjectHolder;
  private boolean inputStatus = false;
  protected IClientFormInstance clientFormInstance;
  protected RecordDefinitionPrototype parentObject;
  protected IDeferredEventProcessor eventProcessor = new NullEventProcessor();

  class ComboRecordFieldReference extends RecordFieldReference {

    private static final long serialVersionUID = 659384894244159609L;

    private IBoundFieldReference field;

    public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference list) {
      super(list);
      this.field = field;
    }

    /**
     * @return Returns the field.
     */
    public IBoundFieldReference getField() {
      return field;
    }

    /**
     * @param field
     *          The field to set.
     */
    public void setField(IBoundFieldReference field) {
      this.field = field;
    }

  }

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

  private boolean isChildFormOfObjectHolder;

  /**
   * The ObjectHolder may reference an ObjectView using a named view, using a fixed view or using an auto
   * generated view. If a named view is set, the record bound to the ObjectHolder supplies that view
   * (processObjectHolderWithNamedView()). Otherwise the fixed ObjectView of the holder is used, or an
   * auto generated view when none is set (processObjectHolderWithFixedObjectView()).
   */
  private void processObjectHolder(ObjectHolder objectHolder, int id) throws EcmaScriptException {
    ObjectField objectField = getObjectFieldForHolder(parentObjectHolder, objectHolder.getName());
    if (objectField == null) {
      return;
    }
    String namedViewName = objectHolder.getNamedView();
    if (StringUtils.isNotBlank(namedViewName)) {
      processObjectHolderWithNamedView(objectHolder, id, namedViewName, objectField);
    } else {
      processObjectHolderWithFixedObjectView(objectHolder, id, objectField);
    }
  }

  private void processObjectHolderWithFixedObjectView(ObjectHolder objectHolder, int id, ObjectField objectField) throws EcmaScriptException {
    GTObjectHolderControl objectHolderControl = (GTObjectHolderControl) getFormControl(id);
    ObjectViewDefinition objectViewDefn = resolveObjectView(objectHolder, objectHolderControl);
    // The view is resolved before this check, so the holder's size is copied onto the view even
    // when the child form already exists and nothing else is done.
    if (objectHolderControl.getChildForm() != null) {
      // is already set up
      return;
    }
    processObjectHolderWithObjectView(objectHolder, objectField, objectViewDefn, objectHolderControl);
  }

  /**
   * The binding Record to the ObjectHolder has a named view, process that and use it for setting up the
   * ObjectHolder
   */
  private void processObjectHolderWithNamedView(ObjectHolder objectHolder, int id, String namedViewName, ObjectField objectField) throws EcmaScriptException {
    RecordFieldReference recordFieldReference = getBoundFields(objectHolder);
    if (recordFieldReference == null) {
      return;
    }
    IBoundFieldReference ref = recordFieldReference.getData();
    if (ref != null && ref.isValid()) {
      ESValue esValue = getValueOfRecordFieldRef(objectHolder, ref);
      if (!(esValue instanceof RecordDefinitionPrototype)) {
        ShipsLog.out.asError("KEY", new Object[] { esValue, objectHolder.getName(), getTypeDefinitionAddress() },
            "Value [{1}] bound to ObjectHolder [{2}] on form [{3}] is not an instance of a RecordDefinition");
        return;
      }
      RecordDefinitionPrototype recordPrototype = (RecordDefinitionPrototype) esValue;
      NamedView namedView = recordPrototype.getRecordDefinition().getNamedViews().lookupNamedViewByName(namedViewName);
      processNamedViewObjectView(objectHolder, id, objectField, recordPrototype, namedView, namedView.getObjectViewReference());
    }
  }

  private void processNamedViewObjectView(ObjectHolder objectHolder, int id, ObjectField objectField, RecordDefinitionPrototype recordPrototype, NamedView namedView,
      ObjectViewDefinitionReference objectViewRef) throws EcmaScriptException {
    ObjectViewDefinition objectViewDefinition = objectViewRef.getObjectViewDefinition();
    if (objectViewDefinition == null) {
      ShipsLog.out.asWarning("KEY", new Object[] { objectViewRef.getName(), namedView.getName(), recordPrototype.getTypeDefinitionAddress() },
          "ObjectViewDefinition [{1}] referenced by named view [{2}] on Record [{3}] could not be found");
      return;
    }
    GTObjectHolderControl objectHolderControl = (GTObjectHolderControl) getFormControl(id);
    processObjectHolderWithObjectView(objectHolder, objectField, objectViewDefinition, objectHolderControl);
  }

  private void processObjectHolderWithObjectView(ObjectHolder objectHolder, ObjectField objectField, ObjectViewDefinition objectViewDefn,
      GTObjectHolderControl objectHolderControl) throws EcmaScriptException {

    // The field's type must resolve to a session type that is a RecordDefinitionConstructor; any
    // other type fails the cast on the next line.
    ESValue sessionType = ((IEcmascriptInterpreter) getEvaluator()).lookupSessionType(objectField.getTypeDefinition().getTypeDefinition());
    RecordDefinitionConstructor recordDefinitionConstructor = (RecordDefinitionConstructor) sessionType;

    ObjectDefinitionPrototype formContainer = (ObjectDefinitionPrototype) parentObject;
    // determine the effective object definition
    ObjectViewDescriptor ovd;
    // A resolved view is used with the field name. Without one, a view is generated from the
    // record definition of the field's type.
    if (objectViewDefn != null) {
      ovd = new ObjectViewDescriptor(objectViewDefn, objectField.getName());
    } else {
      ovd = new ObjectViewDescriptor(new RecordDescriptor(recordDefinitionConstructor.getRecordDefinition()));
    }
    // In nested holders the new view descriptor is chained to the parent holder's descriptor, so
    // the inner form is laid out within the outer view.
    if (parentObjectHolder != null) {
      // this is a cascade of ObjectHolders so let the new objectholder know who its parent is
      objectHolderControl.setParentHolder(parentObjectHolder);
      ovd.setParent(parentObjectHolder.getViewDescriptor());
    }
    objectHolderControl.setViewDescriptor(ovd);

    // only a process parent supplies a style object for the generated form
    StyleObject parentStyle = null;
    if (parentObject instanceof ProcessDefinitionPrototype && ((ProcessDefinitionPrototype) parentObject).getStyleObject() != null) {
      parentStyle = ((ProcessDefinitionPrototype) parentObject).getStyleObject().getStyleObject();
    }

    FormConstructor formConstructor = recordDefinitionConstructor.getAutoFormConstructor(formContainer.getObjdef(), ovd, parentStyle);
    if (formConstructor != null) {
      StyleObjectReference styleRef = null;

      if (null != parentStyle) {
        styleRef = new StyleObjectReference();
        styleRef.setName(parentStyle.getName());
        styleRef.setObject(parentStyle);
      }

      // Initialisation must run before the locale's style and background are set, otherwise it
      // could replace them. A failure is only logged, and the form is still built and shown.
      try {
        // initialise the child form before its locale properties are set
        formConstructor.getForm().initialise();
      } catch (InitialisationException e) {
        ShipsLog.out.asError(e);
      }

      formConstructor.getForm().getFormLocale().setStyleObjectRef(styleRef);

      // if there was no style obj then we take the background from the template form of the view
      if (null == styleRef) {
        Object obj = ovd.getObjectView();
        BackgroundColour backgroundColour = null;

        if (obj != null && obj instanceof ObjectViewDefinition) {
          ObjectViewDefinition objViewDef = (ObjectViewDefinition) obj;
          FormReference formRef = objViewDef.getTemplateForm();
          if (formRef != null) {
            Object formObject = formRef.getObject();
            if (formObject instanceof Form) {
              Form form = (Form) formObject;
              Form.Locale locale = (Form.Locale) form.getLocale();
              if (locale != null) {
                backgroundColour = locale.getBackground();
              }
            }
          }
        }
        formConstructor.getForm().getFormLocale().setBackground(backgroundColour);
      }

      // This is null only when the fixed path resolved no view. The generated form then keeps its
      // own root layout container.
      if (objectViewDefn != null) {
        formConstructor.getForm().setRootLayoutContainer(objectViewDefn.getRootLayoutContainer());
      }

      // The parent object is passed as the only constructor argument, so the inner form works on
      // the same object as this form.
      FormPrototypeReference innerFormInstance = (FormPrototypeReference) formConstructor.doConstruct(new ESValue[] { parentObject }, isChildFormOfObjectHolder);

      // The inner form shares this form's event processor and is never cached, because each build
      // is specific to the bound field.
      innerFormInstance.getFormInstance().setEventProcessor(eventProcessor.getProcess());
      innerFormInstance.getFormInstance().setFormCacheable(false);

      // Generated event procedures and form holder binds can only be registered on a process, so
      // other parents get the form and its bindings without them.
      if (parentObject instanceof ProcessDefinitionPrototype) {
        String objectHolderName = getFullyQualifiedComponentName(parentObjectHolder, objectHolder.getName());
        String objectName = getBoundFieldNameForDataComponent(objectHolder.getName());
        Collection procedures = recordDefinitionConstructor.getAutoFormProcedures();
        addEventProcedures(procedures, objectHolderName, objectName);
        Collection formHolderBinds = recordDefinitionConstructor.getFormHolderBinds();
        addFormProcessesForBinds(formHolderBinds, formConstructor.getForm(), objectHolderName, objectName);
      }
      objectHolderControl.setFormBindings(recordDefinitionConstructor.getAutoFormBindings());
      objectHolderControl.showForm(innerFormInstance, objectField.getName());
    }

  }

  private void addFormProcessesForBinds(Collection formHolderBinds, Form form, String objectHolderName, String objectName) throws EcmaScriptException {
    updateFormHolderBindsForObjectHolder(form, formHolderBinds, objectHolderName, objectName);
    processFormHolderBinds(formHolderBinds);
  }

  private void addEventProcedures(Collection procedures, String objectHolderName, String objectName) {
    updateEventProcedures(procedures, objectHolderName, objectName);
    ProcessDescriptor parentProcessDesc = new ProcessDescriptor(((ProcessDefinitionPrototype) parentObject).getProcessDefinition());
    parentProcessDesc.addEventProcedures(procedures);
  }

  /**
   * Resolves the ObjectView to show in the holder. An ObjectView set at runtime on the control is used
   * first, otherwise the reference of the holder is resolved. The size of the holder is copied to the view.
   * 
   * @param objectHolder
   * @param objectHolderControl
   */
  private ObjectViewDefinition resolveObjectView(ObjectHolder objectHolder, GTObjectHolderControl objectHolderControl) {
    ObjectViewDefinition objectViewDefn = objectHolderControl.getRuntimeObjectDefinition();
    if (objectViewDefn == null) {
      ObjectViewDefinitionReference objectViewDefnRef = objectHolder.getObjectView();
      // A reference with no name is not resolved, and the holder then falls back to a generated
      // view.
      if (objectViewDefnRef != null && objectViewDefnRef.getName() != null) {
        Locator.getInstance().resolveReference(objectViewDefnRef, getForm());
        try {
          objectViewDefn = (ObjectViewDefinition) objectViewDefnRef.getObjectViewDefinition();
          if (objectViewDefn == null) {
            // A null result is thrown so that it shares the error log with a wrong type. In both
            // cases null is returned and a view is generated.
            throw new ClassCastException();
          }
          // resolve the default view of the ObjectView as well

          ObjectViewDefinitionReference defaultViewRef = objectViewDefn.getDefaultView();

          if (defaultViewRef != null && defaultViewRef.getName() != null) {
            Locator.getInstance().resolveReference(defaultViewRef, objectViewDefn);
          }
        } catch (ClassCastException cce) {
          ShipsLog.out.asError("The ObjectViewDefinition '" + objectViewDefnRef.getName() + "' referenced by Form '" + getForm().getName()
              + "' is not an ObjectViewDefinition or cannot be found, referenced type IGNORED");
        }
      }
    }

    if (objectViewDefn != null) {
      ObjectHolder.Locale locale = (ObjectHolder.Locale) objectHolder.getLocale();
      // This sets the start size on the resolved view definition object itself, not on a copy made
      // here.
      if (locale != null) {
        objectViewDefn.setStartHeight(locale.getHeight());
        objectViewDefn.setStartWidth(locale.getWidth());
      }
    }

    return objectViewDefn;
  }

  /**
   * Moves the generated event procedures onto the bound object: each procedure is renamed after its
   * path through the nested object holders ("form.holder.innerForm.procedure") and its script is
   * called on the object bound to the holder.
   * 
   * @param procedures
   * @param objectHolderName
   * @param objectName
   */
  protected void updateEventProcedures(Collection procedures, String objectHolderName, String objectName) {
    Iterator iter = procedures.iterator();
    while (iter.hasNext()) {
      EventProcedureDescriptor epd = (EventProcedureDescriptor) iter.next();
      // For example, form field "main", holder "DETAIL" and procedure "onClick" give the source
      // "main.DETAIL.innerForm.onClick" and the name "main_DETAIL_innerForm_onClick".
      String source = getFormFieldName(this) + "." + objectHolderName + ".innerForm." + epd.getName();
      epd.setSource(source);
      epd.setName(source.replace('.', '_'));
      // The script is prefixed with the bound object's name, e.g. "order." + "save()" gives
      // "order.save()".
      String methodCall = objectName + "." + epd.getJavaScript();
      epd.setJavaScript(methodCall);
    }
  }

  private void updateFormHolderBindsForObjectHolder(Form objectHolderForm, Collection binds, String objectHolderName, String objectName) {
    Iterator iter = binds.iterator();
    while (iter.hasNext()) {
      FormHolderBindDescriptor bindDescriptor = (FormHolderBindDescriptor) iter.next();
      FormHolderBind bind = bindDescriptor.getFormHolderBind();
      DataFlowEntry[] entries = bind.getDataFlow().getDataFlows();
      for (int i = 0; i < entries.length; i++) {
        // flow path as follows: target<-source so we need to update the
        // source (from field)
        ParameterAssignment paramAssign = entries[i].getFromField().getLiteralValue();
        String text = paramAssign.getText();
        // Names of components on the inner form get the full holder path. Any other text is
        // treated as a field of the bound object and prefixed once: "qty" becomes "order.qty",
        // while "order.qty" is left as it is.
        if (containsComponentNamed(objectHolderForm, text)) {
          text = getFormFieldName(this) + "." + objectHolderName + ".innerForm." + text;
        } else if (!text.startsWith(objectName + ".")) {
          text = objectName + "." + text;
        }
        paramAssign.setText(text);
      }
    }
  }

  /**
   * Only the form's direct items are compared, by exact and case-sensitive name.
   */
  private boolean containsComponentNamed(Form form, String componentName) {
    FormItem[] items = form.getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].getName().equals(componentName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * gets the field name of the form. A nested form without a field of its own uses the name of the
   * form that owns its parent object holder.
   * 
   * @param form
   *          the owner of the objectholder
   * @return the field name of the form
   */
  private String getFormFieldName(FormPrototype form) {
    String fieldName;
    if (form.getFormField() != null) {
      fieldName = form.getFormField().getName();
    } else {
      // use the form of the parent object holder control as my base
      fieldName = getFormFieldName(form.getParentObjectHolder().formPrototype);
    }
    return fieldName;
  }

  /**
   * completes the name of an objectholder within objectholders so for example: ROOT_FORM
   * -> DETAIL (objectholder) -> SUBDETAIL (objectholder) -> text A chain of objectholder
   * names is constructed with a ".innerForm." separator. See updateEventProcedures()
   * 
   * @param parentHolder
   *          is the holder control that is the parent to the leaf descendant
   * @param componentName
   *          is the leaf objectholder
   * @return prefixed object holder name string
   */
  private String getFullyQualifiedComponentName(GTObjectHolderControl parentHolder, String componentName) {
    // For example, "text" under parent "SUBDETAIL", whose parent is "DETAIL", gives
    // "DETAIL.innerForm.SUBDETAIL.innerForm.text".
    String name = componentName;
    if (parentHolder != null) {
      name = parentHolder.componentName + ".innerForm." + name;
      if (parentHolder.hasParent()) {
        name = getFullyQualifiedComponentName(parentHolder.getParent(), name);
      }
    }
    return name;
  }

  private ObjectField getObjectFieldForHolder(GTObjectHolderControl parentHolder, String objectHolderName) {
    ObjectField objectField = getBoundFieldForDataComponent(objectHolderName);
    // The direct binding on this form is tried first. The path below is walked only for holders
    // nested inside other holders.
    if ( objectField == null ) {
      if ( parentHolder == null ) {
        return null; // not a nested objectholder
      }
      RecordDefinition parentObjectDefinition = parentObject.getRecordDefinition();

      // we are in an objectholder in objectholder (or more)
      // hence find the path to the leaf object holder down through the objectfields at
      // each layer
      String boundFieldName = parentHolder.getBindingForComponent(objectHolderName);
      String parentObjectName = parentHolder.getESClassName();
      String parentObjectFieldName = parentHolder.getFieldName();
      // get the field def of the parent holder first
      ObjectField parentObjectField = null;
      if ( parentHolder.hasParent() ) {
        // The parent's own field is found by the same rule, one level up, until the top holder is
        // looked up on the parent object's record.
        parentObjectField = getObjectFieldForHolder(parentHolder.getParent(), parentObjectName);
      } else {
        parentObjectField = (ObjectField) Locator.getInstance().findFieldDefinition(parentObjectDefinition, parentObjectFieldName);
      }
      // from the parent object we know the type of the record below the
      // ObjectHolder so climb
      // from there down to the field name of the objectholder
      RecordDefinition rd = (RecordDefinition) parentObjectField.getTypeDefinition().getTypeDefinition();
      
      // tokens on the path
      StringTokenizer st = new StringTokenizer(boundFieldName, ".");
      ObjectField field = null;
      // Each dotted segment of the binding moves one record type down. A segment that is not found
      // leaves the type unchanged, and the result is the field of the last segment, which may be
      // null.
      while (st.hasMoreTokens()) {
        String name = (String) st.nextToken();
        field = (ObjectField) Locator.getInstance().findFieldDefinition(rd, name);
        // go further down into the current/new TypeDef object
        if (field != null) {
          rd = (RecordDefinition) field.getTypeDefinition().getTypeDefinition();
        }
      }
      objectField = field;
    }
    return objectField;
  }

  public void clear() throws ClientCommunicationException, EcmaScriptException {
    // Without a client instance, lists that have no view are processed first. This same step also
    // precedes lower() and raise().
    if (clientFormInstance == null) {
      processListsWithNoView(true);
    }
    client.clearForm(clientFormInstance);
  }

  private boolean forceRefresh = false;

  public void refresh() {
    // This only sets a flag and sends nothing to the client.
    forceRefresh = true;
  }

  public void lower() throws EcmaScriptException {
    if (clientFormInstance == null) {
      processListsWithNoView(true);
    }
    client.lowerForm(clientFormInstance);
  }

  public void raise() throws EcmaScriptException {
    if (clientFormInstance == null) {
      processListsWithNoView(true);
    }
    client.raiseForm(clientFormInstance);
  }

  public boolean getInputStatus() {
    return inputStatus;
  }

  public void setInputStatus() {
    inputStatus = true;
  }

  public void resetInputStatus() {
    inputStatus = false;
  }

  private void setActiveTab(MultipleFormHolder eventComponent, IClientInterfaceEvent clientEvent) throws EcmaScriptException {
    MultipleFormHolder multipleFormHolder = eventComponent;
    try {
      ESValue multipleFormHolderControl = getProperty(multipleFormHolder.getName(), multipleFormHolder.getNameHash());
      if (multipleFormHolderControl instanceof GTMultipleFormHolderControl) {
        ((GTMultipleFormHolderControl) multipleFormHolderControl).setActiveTab(clientEvent.getSubObjectID());
      }
    } catch (NumberFormatException nfe) {
      // the active tab is left unchanged
    }
  }

  private void setSelection(FormComponent eventComponent, IClientInterfaceEvent clientEvent) throws EcmaScriptException {
    // eventComponent can be a combo or list box
    ESValue gtfcESValue = getProperty(eventComponent.getName(), eventComponent.getNameHash());
    if (gtfcESValue instanceof SelectableControl) {
      // first check the fields of the component
      RecordFieldReference recordFieldReference = null;
      if (eventComponent instanceof DataComponent) {
        recordFieldReference = getBoundFields((DataComponent) eventComponent);
      }
      if (recordFieldReference != null) {
        // A combo box carries two references: pass 0 uses the list data and pass 1 uses the
        // combo's own field.
        int total = 1;
        if (recordFieldReference instanceof ComboRecordFieldReference)
          total = 2; // this is a combobox
        for (int i = 0; i < total; i++) { // the combo part and the list part have their field set
          // so we iterate over them
          IBoundFieldReference ref = recordFieldReference.getData();
          if (i == 1)
            ref = ((ComboRecordFieldReference) recordFieldReference).getField();
          if (isValidFieldReference(ref)) {
            ESValue esval = null;
            // The event is marked as modified before any value is stored, even when a later return
            // stops processing.
            if (ref.isDataModifier()) {
              clientEvent.setDataModified(true);
            }
            if (getParentObjectHolder() != null) {
              String name = ref.getRecordFieldName();
              IRecord record = ref.findRecord(name);
              if (record == null) {
                // If the record is not found, the whole selection is abandoned, including the
                // second pass of a combo.
                return;
              }
              boolean recordIsList = false;
              boolean isObjectField = false;
              // The attribute is looked up by both the hash and the name of the field.
              int index = record.findAttributeIndex(name.hashCode(), name); // in the objectholder record
              FieldDefinition recordField = record.getField(index);
              if (recordField instanceof ObjectField) { // we need this to ascertain whether its value is a list obj
                isObjectField = true;
                TypeDefinitionReference recordFieldTypeDef = ((ObjectField) recordField).getTypeDefinition();
                if (recordFieldTypeDef != null && recordFieldTypeDef.getObject() instanceof ListDefinition) {
                  recordIsList = true;
                }
              }
              // Fields that hold a list object skip this branch and are handled through the
              // reference's value below.
              if (!recordIsList) { // no list object, look at the list of the component then store its first selected
                ListDefinitionPrototype ldp = getLDPForListInObjectHolder(eventComponent.getName());
                if (ldp != null) {
                  ((SelectableControl) gtfcESValue).onSelectionEvent(clientEvent, ldp); // get the list synced with what the user selects
                  // -1 means that nothing was selected, so the list selection is left as it is.
                  int selectedIndex = clientEvent.getSubObjectID(); // -1: the user didn't select anything, leave the list as it is
                  if (selectedIndex != -1) {
                    ldp.selectItem(clientEvent.getSubObjectID(), true);
                  }
                  Object selectedVal = ldp.firstSelected();
                  // An object field stores the selected value itself. Otherwise the selected value
                  // must be a record, and its first instance variable is stored.
                  if (isObjectField) { // we got something from the ListDef that we can store in a field
                    validateAndSetValue(record, index, (ESValue) selectedVal, (GTFormControl) formControlFromComponentName(eventComponent.getName()));
                  } else { // it's a record, store its first instance variable
                    validateAndSetValue(record, index, ((RecordDefinitionPrototype) selectedVal).getInstanceVariableValue(0), (GTFormControl) formControlFromComponentName(eventComponent
                        .getName()));
                  }
                  // Returning here also skips the second pass of a combo box.
                  return; // the selection has been stored in the record
                }
              }
            }
            // This is reached when there is no parent holder, when the field holds a list, or when
            // the holder has no list for the component.
            esval = ref.getValue();
            ((SelectableControl) gtfcESValue).onSelectionEvent(clientEvent, esval);
          } // end_if(isValid(ref))
        } // end_for(i=0;...)
      } // end_if(recordFieldReference != null)
    } // end_if(gtfcESValue instanceof SelectableControl)
  } // end_setSelection

}
