/*
 * Builds an ObjectViewDefinition from script calls. The constructor takes a view name and an
 * ObjectDefinitionPrototype whose type becomes the record reference, and sets up a "Defaults"
 * pane, a "Root Pane" for dynamic items, an empty tab order and a wrapped root layout container.
 * Scripts call addFieldView and addButton through doIndirectCall, which checks the arguments and
 * passes them to handleAddFieldView or handleAddButton. Each handler rejects names already in
 * nameGenMap, looks up its showAs component in the shared component table, configures it, adds a
 * view item and appends a tab entry, returning that entry's name. getPropertyIfAvailable and
 * doIndirectCall both fail with a TypeError once the object is frozen.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.ComponentTable;
import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.CompoundComponentLabel;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.FormComponentReference;
import com.norlabex.common.bpd.base.FormHolderBind;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.LayoutPane;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewProcedure;
import com.norlabex.common.bpd.base.PaneView;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.TabOrder;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.layout.LayoutUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.layout.GTLayoutContainer;
import com.norlabex.pk.ecmas.extensions.util.ComponentConfigurator;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows to build Object Views at run time.
 */
public class GTObjectViewDefinitionPrototype extends GTBuiltInPrototype {

    /**
     * Thrown to scripts by doIndirectCall when the addButton arguments fail a count or type check;
     * protected so subclasses can reuse the texts.
     */
    protected static final String ARGUMENT_2_SHOULD_BE_A_LIST_OF_NAME_VALUE_PAIRS = "Argument 2 should be a list of name value pairs";
    protected static final String ARGUMENT_1_SHOULD_BE_A_STRING = "Arguments 1 should be a string";
    protected static final String NAME_VALUE_PAIRS_LIST_SHOULD_INCLUDE_SHOWAS = "Name value pairs list should contain a showAs definition";
    protected static final String INVALID_NUMBER_OF_ARGUMENTS_2_ARE_REQUIRED = "Invalid number of arguments, 2 are required";

    private static final long serialVersionUID = -34922442983173340L;

    /**
     * The definition being assembled; both handlers add their items to it and
     * getObjectViewDefinition returns this same instance.
     */
    private final ObjectViewDefinition ovd = new ObjectViewDefinition();

    /**
     * Named "Root Pane" in the constructor; every button and field item added later records this
     * pane's name, keeping dynamic items apart from the "Defaults" pane.
     */
    private final PaneView paneView = new PaneView();

    /**
     * Keys are the names of fields and buttons added so far and drive duplicate rejection. The
     * value is -1 for names recorded by addToNameMap, or the next suffix counter for names that
     * went through genName.
     */
    private final HashMap<String, Integer> nameGenMap = new HashMap<String, Integer>();

    /**
     * Also set as the definition's tab order, so entries appended by the handlers appear in the
     * order the script added the items.
     */
    private final TabOrder tabOrder;

    /**
     * Created once, so every read of layoutContainer gives scripts the same wrapper object.
     */
    private final ESObject fesiWrappedRoot;

    /**
     * Constructs an Object View Definition
     * 
     * @param prototype
     * @param evaluator
     * @param arguments
     *            first parameter of the constructor should be the name of the
     *            object view definition. The second should be the object
     *            definition of the queue type.
     * @throws EcmaScriptException
     */
    public GTObjectViewDefinitionPrototype(ESObject prototype, Evaluator evaluator, ESValue[] arguments)
            throws EcmaScriptException {
        super(prototype, evaluator);
        // Exactly two arguments are needed. The second is then cast to ObjectDefinitionPrototype,
        // which throws ClassCastException if a script passes anything else.
        if (arguments.length != 2) {
            throw new EcmaScriptException(
                    "new GTObjectViewDefinition(): Invalid number of arguments. 2 needed");
        }
        ovd.setShouldAddViewFieldOnChange(false);

        ObjectDefinitionPrototype odp = (ObjectDefinitionPrototype) arguments[1];
        RecordDefinitionReference rdr = new RecordDefinitionReference();
        rdr.setName(odp.getTypeDefinition().getName());
        rdr.setObject(odp.getTypeDefinition());

        tabOrder = new TabOrder();
        // The tab order starts with no entries; only the add handlers extend it.
        tabOrder.setTabEntrys(new FormComponentReference[0]);
        // Create a default pane view
        PaneView defaultsPaneView = new PaneView();
        // Added before the root pane, so the definition lists its panes as Defaults, then Root
        // Pane.
        defaultsPaneView.setName("Defaults");
        ovd.addPaneView(defaultsPaneView);
        // And one for us, so that we have separation between static and
        // dynamic fields
        paneView.setName("Root Pane");
        ovd.addPaneView(this.paneView); // add this after the defaults pane view.
        this.ovd.setTabOrder(tabOrder);
        this.ovd.setRecordDefinitionReference(rdr);
        // Any value is accepted as the name through its string form; the same name appears in the
        // duplicate-name log and the frozen error text.
        this.ovd.setName(arguments[0].toString());
        // These are "suggested" sizes, and do not need to be true.
        this.ovd.setStartWidth(100);
        this.ovd.setStartHeight(100);

        LayoutPane layoutPane = new LayoutPane();
        // Wraps the same LayoutPane that becomes the root layout container below, so layout
        // changes a script makes through layoutContainer act on this definition.
        fesiWrappedRoot = new FESIWrapper(new GTLayoutContainer(layoutPane), evaluator);
        
        layoutPane.setPaneReference("rootPane");
        ovd.setRootLayoutContainer(layoutPane);
    }

    /**
     * @see FESI.Data.ESObject#getPropertyIfAvailable(java.lang.String, int)
     */
    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash)
            throws EcmaScriptException {
        // The frozen check runs before any lookup, so even reading layoutContainer fails on a
        // frozen definition.
        checkNotFrozen();
        ESValue toReturn = null;
        // "layoutContainer" is the only property served here; any other name yields null, meaning
        // this method does not supply it.
        if ("layoutContainer".equals(propertyName)) {
            toReturn = getRootLayoutContainerAsFesi();
        }
        return toReturn;
    }

    private ESValue getRootLayoutContainerAsFesi() {
        return fesiWrappedRoot;
    }

    /**
     * @see FESI.Data.ESObject#doIndirectCall(FESI.Interpreter.Evaluator,
     *      FESI.Data.ESObject, java.lang.String, FESI.Data.ESValue[])
     */
    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target,
            String functionName, ESValue[] arguments) throws EcmaScriptException,
        NoSuchMethodException {
        checkNotFrozen();

        // Dispatch is by exact function name; each branch checks its arguments before calling its
        // handler.
        if (functionName.equals("addFieldView")) {
            if (arguments.length != 1){
                throw new EcmaScriptException(
                        "Invalid number of arguments. 1 needed");
            }

            // Only a field object built from GTObjectViewFieldPrototype is accepted, since the
            // handler reads its name, showAs, binding and label settings.
            if (!(arguments[0] instanceof GTObjectViewFieldPrototype)) {
                throw new EcmaScriptException(
                        "Field view provided is not of type GTObjectViewField");
            }

            return handleAddFieldView((GTObjectViewFieldPrototype) arguments[0]);
        }
        else if (functionName.equals("addButton")) {
            
            // Two arguments are the minimum, and the second must be a list whose Java form is an
            // ArrayList of name-value pairs.
            if (arguments.length < 2) {
                throw new EcmaScriptException(INVALID_NUMBER_OF_ARGUMENTS_2_ARE_REQUIRED);
            }

            if (!(arguments[0] instanceof ESString)) {
                throw new EcmaScriptException(ARGUMENT_1_SHOULD_BE_A_STRING);
            }
            if (!(arguments[1] instanceof ListDefinitionPrototype)) {
                throw new EcmaScriptException(ARGUMENT_2_SHOULD_BE_A_LIST_OF_NAME_VALUE_PAIRS);
            }
            
            // The name-value list is always passed. Any arguments beyond the second are ignored.
            return handleAddButton(arguments[0].toString(), (ArrayList<?>)arguments[1].toJavaObject());
        }
        // Unknown function names return undefined rather than throwing NoSuchMethodException.
        return ESUndefined.theUndefined;
    }

    /**
     * @param fieldName
     * @param nameValuePairs
     * @return the name of the button's tab entry
     * @throws EcmaScriptException 
     */
    private ESValue handleAddButton(String fieldName, ArrayList nameValuePairs) throws EcmaScriptException { 
        // A reused name is logged as an error and the call returns undefined without adding
        // anything.
        if (isDuplicateName(fieldName)) {
            return ESUndefined.theUndefined;
        }

        ObjectViewProcedure objectViewProc = new ObjectViewProcedure();

        Map nameValuePairsMap = GTNameValuePairPrototype.convertGTNameValuePairsToMap(nameValuePairs);
        
        String showAs = (String) nameValuePairsMap.get("showAs");
        // A missing or empty showAs falls back to the "Default_Button" component.
        if (showAs == null || showAs.equals("")) {
            showAs = "Default_Button";
        }

        FormItem formItem = findComponent(showAs);
        // The showAs name must be present in the component table, otherwise the script gets an
        // error naming it.
        if (formItem == null) {
            throw new EcmaScriptException("No such component [" + showAs + "]: Ensure a valid component is set for the showAs name value pair");
        }
        
        formItem = ComponentConfigurator.configureComponent(formItem, nameValuePairsMap);

        formItem.setName(fieldName);
        // Recording the name here makes any later button or field with the same name count as a
        // duplicate.
        addToNameMap(fieldName);
        
        objectViewProc.setName(fieldName);
        objectViewProc.setPaneName(this.paneView.getName());
        objectViewProc.setProcedure(null); //placeholder
        // The component found for showAs is cast to Button, so a showAs naming a non-button
        // component throws ClassCastException.
        objectViewProc.setButton((Button) formItem);
        ovd.addObjectViewItem(objectViewProc);

        FormComponentReference compoundComponentReference = new FormComponentReference();
        compoundComponentReference.setObject(formItem);
        // The tab entry name is the field name plus "_sc", e.g. "save" becomes "save_sc", which is
        // what the script receives.
        String fullFieldName = fieldName + "_sc";
        compoundComponentReference.setName(fullFieldName);
        this.tabOrder.addTabEntry(compoundComponentReference);
        return new ESString(fullFieldName);
    }

    private void addToNameMap(String fieldName) {
        nameGenMap.put(fieldName, -1);
    }

    private ESValue handleAddFieldView(GTObjectViewFieldPrototype obj)
            throws EcmaScriptException {
        // A duplicate field returns null, whereas a duplicate button returns undefined.
        if (isDuplicateName(obj.getName())){
            return ESNull.theNull;
        }

        String fieldName = obj.getName();
        String processName = obj.getProcess();
        String bindFieldName = fieldName;
        // bindTo splits the names: for field "city" bound to "addr", the field definition and
        // binding use "addr" while the view item and tab entry keep "city".
        if (obj.getBindTo() != null) {
            bindFieldName = obj.getBindTo();
        }
        

        FormItem formItem = getShowAsComponent(obj);
        formItem = ComponentConfigurator.configureComponent(formItem, obj
                .getComponentProperties());

        CompoundComponent compoundComponent;
        // With a label, the item is wrapped together with a text label; without one, the compound
        // component holds only the configured item.
        if (obj.getShowComponentLabel()) {
            compoundComponent = createCompoundComponent(obj, formItem);
        } else {
            compoundComponent = new CompoundComponent();
            compoundComponent.addItem(formItem);
        }

        FieldDefinitionReference fieldDefinitionReference = new FieldDefinitionReference();
        fieldDefinitionReference.setName(bindFieldName);

        // The field is always defined as a string here.
        FieldDefinition fieldDef = new StringField();
        fieldDef.setName(bindFieldName);
        fieldDefinitionReference.setObject(fieldDef);

        ObjectViewField objectViewField = new ObjectViewField();
        objectViewField.setName(fieldName);
        objectViewField.setPaneName(this.paneView.getName());

        // A process binding is added only when a real process name is given; see
        // isFormProcessField.
        if (isFormProcessField(processName)) {
            String targetName = obj.getProcessTargetObject();
            objectViewField.setFormHolderBind(generateBinding(targetName,
                    bindFieldName, processName));
        }
        objectViewField.setCompoundComponent(compoundComponent);
        objectViewField.setField(fieldDefinitionReference);

        objectViewField.setShowComponentLabel(obj.getShowComponentLabel());
        this.ovd.addObjectViewItem(objectViewField);

        FormComponentReference compoundComponentReference = new FormComponentReference();
        compoundComponentReference.setObject(compoundComponent);


        
        // The labelled branch records the name in nameGenMap through genName. An unlabelled
        // field named "city" is returned as "city_sc" and is recorded through addToNameMap.
        String componentName;
        if (obj.getShowComponentLabel()) {
            // On the first use of a name genName returns it with "_2" appended, so a labelled
            // "city" is returned as "city_2".
            componentName = genName(fieldName);
        } else {
            componentName = fieldName + "_sc";
            addToNameMap(fieldName);
        }
        compoundComponentReference.setName(componentName);
        this.tabOrder.addTabEntry(compoundComponentReference);

        return new ESString(componentName);
    }

    private boolean isDuplicateName(String name) {
        // Buttons and fields share this map, so a field cannot reuse a button's name or the
        // reverse.
        if (nameGenMap.containsKey(name)) {
            ShipsLog.out.asError("Trying to add duplicate field name [" +
                    name + "] to dynamic object view [" +
            ovd.getName()+ "]");
            return true;
        }
        return false;
    }

    /**
     * Finds the showAs component from the given Object View Field and its
     * properties.
     * 
     * @param obj
     * @return
     * @throws EcmaScriptException 
     */
    private FormItem getShowAsComponent(GTObjectViewFieldPrototype obj) throws EcmaScriptException {
        String showAs = obj.getShowAs();
        // A showAs entry in the component properties takes precedence over the field's own showAs
        // value.
        String showAsProperty = obj.getComponentProperties().get(
                "showAs");
        if (showAsProperty != null) {
            showAs = showAsProperty;
        }
        FormItem formItem = findComponent(showAs);
        if (formItem == null) {
            throw new EcmaScriptException("No such component: [" + showAs + "]");
        }
        // The resolved name is stored on the component, so it reflects any override from the
        // properties.
        formItem.setShowAs(showAs);
        return formItem;
    }

    /**
     * Generates the FormHolder bind for the object view field
     * 
     * @param targetName
     * @param fieldName
     * @param processName
     * @return
     */
    private FormHolderBind generateBinding(String targetName,
            String fieldName, String processName) {

        FormHolderBind formHolderBind = new FormHolderBind();
        formHolderBind.setDataComponent("");

        // dataFlow
        // ------------------------------------
        DataFlow dataFlow = new DataFlow();
        {
            DataFlowEntry dataFlowEntry = new DataFlowEntry();
            DataFlowEntry.FromField m_fromField = dataFlowEntry.new FromField();
            ParameterAssignment fromValue = new ParameterAssignment();
            // First flow entry: for field "city" and target "addr", the literal "city" flows into
            // field "addr".
            fromValue.setText(fieldName);
            m_fromField.setLiteralValue(fromValue);
            dataFlowEntry.setFromField(m_fromField);

            DataFlowEntry.ToField m_toField = dataFlowEntry.new ToField();
            FieldDefinitionReference toFieldReference = new FieldDefinitionReference();
            toFieldReference.setName(targetName);
            m_toField.setField(toFieldReference);
            dataFlowEntry.setToField(m_toField);
            dataFlow.addDataFlow(dataFlowEntry);
        }

        {
            DataFlowEntry dataFlowEntry = new DataFlowEntry();
            DataFlowEntry.FromField m_fromField = dataFlowEntry.new FromField();
            ParameterAssignment fromValue = new ParameterAssignment();
            // Second flow entry: the literal "city(formHolder)" flows into the field named
            // "formHolder".
            fromValue.setText(fieldName + "(formHolder)");
            m_fromField.setLiteralValue(fromValue);
            dataFlowEntry.setFromField(m_fromField);

            DataFlowEntry.ToField m_toField = dataFlowEntry.new ToField();
            FieldDefinitionReference toFieldReference = new FieldDefinitionReference();
            toFieldReference.setName("formHolder");
            m_toField.setField(toFieldReference);
            dataFlowEntry.setToField(m_toField);
            dataFlow.addDataFlow(dataFlowEntry);
        }
        formHolderBind.setDataFlow(dataFlow);

        formHolderBind.setProcess(processName);
        // Marked dynamic, with the process set just above.
        formHolderBind.setDynamic(true);

        return formHolderBind;
    }

    private CompoundComponent createCompoundComponent(
            GTObjectViewFieldPrototype obj, FormItem formItem) {
        CompoundComponentLabel label = new CompoundComponentLabel();

        TextLabel textLabel = new TextLabel();
        // Locale is an inner class, so it is created through the TextLabel instance that holds it.
        TextLabel.Locale labelLocale = textLabel.new Locale();
        textLabel.setLocale(labelLocale);

        String labelString = obj.getLabel();
        ((TextLabel.Locale) textLabel.getLocale()).setLabel(labelString);
        label.setLabel(textLabel);

        // Pre-set the label dimensions to the "natural" size of its text
        // before the label gets configured.
        Rectangle labelStringSize = LayoutUtil
                .calculateNaturalSizeForString(new Font("", 0, 12), labelString);

        // The size is set before configuring so that any label properties can still override width
        // and height.
        labelLocale.setWidth(labelStringSize.width);
        labelLocale.setHeight(labelStringSize.height);

        textLabel = (TextLabel) ComponentConfigurator.configureComponent(
                textLabel, obj.getLabelProperties(), false);
        CompoundComponent compoundComponent = new CompoundComponent();
        compoundComponent.setCompCompLabel(label);
        compoundComponent.addItem(formItem);
        return compoundComponent;
    }

    /**
     * Finds a component based on the component name using the component table
     * 
     * @param showAs
     * @return
     */
    protected FormItem findComponent(String showAs) {
        // The component table is looked up through the Locator singleton on every call rather than
        // stored.
        ComponentTable componentTable = (ComponentTable) Locator
                .getInstance().findQualifiedTypeDefinition(
                        "Resources.Client.ComponentTable");
        // Returns null for a name missing from the table; both callers turn that into an
        // EcmaScriptException.
        return (FormItem) componentTable.getFormItemMap().get(
                showAs);
    }

    /**
     * Use to determine if the field maps to a process
     * 
     * @param processName
     * @return
     */
    private boolean isFormProcessField(String processName) {
        // Both null and the literal string "undefined" mean the field has no process.
        return processName != null && !processName.equals("undefined");
    }
    
    /**
     * @return the instance of the object view definition
     */
    public ObjectViewDefinition getObjectViewDefinition() {
        return ovd;
    }

    /**
     * Generates a name for the field.
     * 
     * @param fieldName
     * @return
     */
    private String genName(String fieldName) {
        {
            // a very simple gen map
            String prefix = "_2";

            // Trace for "city": first call finds no key, sets count to -1 and stores 0, and
            // returns "city_2". A second call reads 0, stores 1 and returns "city_20", then
            // "city_21", and so on.
            int begin = -1;
            int count;
            if (!this.nameGenMap.containsKey(fieldName)) {
                count = begin;
                this.nameGenMap.put(fieldName, count);
            } else {
                count = this.nameGenMap.get(fieldName).intValue();
            }

            // The counter is always advanced before the name is built, so the next call gets the
            // following suffix.
            this.nameGenMap.put(fieldName, count + 1);

            String base = fieldName + prefix;

            // Only the first use of a name omits the counter; later uses append it after "_2".
            if (count == begin) {
                return base;
            } else {
                return base + count;
            }
        }
    }

    private void checkNotFrozen() throws EcmaScriptException {
        if(this.isFrozen()) {
            // The message gives the definition name and object id so scripts can tell which frozen
            // view rejected the change.
            throw new TypeError("Object View Definition is read only and cannot be modified - " + ovd.getName() + ":" + this.getObjectId());
        }
    }

    
    
}
