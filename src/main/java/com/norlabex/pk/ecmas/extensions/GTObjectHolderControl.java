/*
 * Script-facing form control that embeds another form instance inside its own form and links
 * nested holders into a chain. showForm stores the child form and field name, registers this
 * holder as the child's parent, prepares the child's object view, tells the client to show it, and
 * then refreshes it. Later lookups, refreshes and the script property innerForm all go through the
 * stored childForm, so they return null or do nothing until showForm has run. Nested holders build
 * dotted field paths by following parentHolder links and each parent's bindings map.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.auto.ICommonObjectView;
import com.norlabex.common.bpd.base.ObjectHolder;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.pk.ecmas.common.Command;

import java.util.Hashtable;
import java.util.Map;

class GTObjectHolderControl extends GTFormControl {
    private static final long serialVersionUID = -4211837255555677810L;

    /**
     * Interned and paired with a precomputed hash so property lookup can reject most names by an
     * int compare before calling equals.
     */
    public static final String INNER_FORM_STRING = "innerForm".intern();
    public static final int INNER_FORM_HASH = INNER_FORM_STRING.hashCode();

    private FormPrototypeReference childForm;
    private String fieldName;
    private GTObjectHolderControl parentHolder = null;
    private ICommonObjectView view = null;
    /**
     * Maps component names to bound field names; setFormBindings replaces the whole map rather
     * than merging into it.
     */
    private Map bindings = new Hashtable();
    /**
     * Set only from script through setObjectView, and only when the passed definition yields a
     * non-null ObjectViewDefinition.
     */
    private ObjectViewDefinition runtimeObjectDefinition;

    GTObjectHolderControl(FormPrototype fPrototype, int componentId) {
        super(fPrototype, componentId);
    }

    public void showForm(FormPrototypeReference childForm, String fieldName)
        throws EcmaScriptException
    {
        this.childForm = childForm;
        this.fieldName = fieldName;

        // The parent link is set first, so it is already in place for every later step of this
        // method.
        childForm.getFormInstance().setParentObjectHolder(this);

        childForm.getFormInstance().processObjectViewForm();
        // The child's client form ID is turned into text by concatenation because it travels in a
        // character argument of the command.
        String childFormID = "" +
            childForm.getFormInstance().getClientFormInstance().getFormID();

        // Send a command to show the inner form
        Command rfihCommand = new Command();
        // The command carries this form's ID, this control's objectID and the child's form ID,
        // with "1" in the second character argument.
        rfihCommand.CommandID = 692;
        rfihCommand.CommandArg = getFormId();
        rfihCommand.CommandArg2 = objectID;
        rfihCommand.CommandCharArg = childFormID;
        rfihCommand.CommandCharArg2 = "1";
        client.sendCommand(rfihCommand);

        // The child is refreshed only after the show command has been sent to the client.
        childForm.getFormInstance().refresh();
    }

    public void hideForm(){
        // Uses the same layout as showForm's command with the two form IDs swapped between slots;
        // it reads childForm directly, so showForm must have run first.
        Command rfihCommand = new Command();
        rfihCommand.CommandID = 68;
        rfihCommand.CommandArg = (childForm.getFormInstance().getClientFormInstance().getFormID());
        rfihCommand.CommandArg2 = objectID;
        rfihCommand.CommandCharArg = "" + getFormId();
        rfihCommand.CommandCharArg2 = "1";
        client.sendCommand(rfihCommand);
    }

    public FormPrototypeReference getChildForm() {
        return childForm;
    }

    /**
     * Linear, case-sensitive scan of the child form's controls; null slots are skipped, the first
     * match wins if names repeat, and null is returned when no child form is set or nothing
     * matches.
     */
    public GTFormControl getFormControl(String controlName) {
        if(childForm != null) {
            FormPrototype tmpProt = childForm.getFormInstance();
            GTFormControl[] formControls = tmpProt.getFormControls();
            for (int i = 0; i < formControls.length; i++) {
                GTFormControl tmpControl = formControls[i];
                if(tmpControl != null){
                    String name = tmpControl.getComponentName();
                    if( name.equals(controlName)) {
                        return tmpControl;
                    }
                }
            }
        }
        return null;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void refresh() {
        // Does nothing before showForm has set a child form.
        if(childForm == null) return;

        childForm.getFormInstance().conditionalRefresh();
    }

    public void processListsWithNoView()
        throws EcmaScriptException
    {
        if (childForm != null) {
            childForm.getFormInstance().processListsWithNoView(true);
        }
    }

    public void setFormBindings(Map formBindings) {
        bindings = formBindings;
    }

    public String getBindingForComponent(String compName) {
        return (String) bindings.get(compName);
    }

    public void setParentHolder(GTObjectHolderControl parent) {
        parentHolder = parent;
    }

    public boolean hasParent() {
        return parentHolder != null;
    }

    public GTObjectHolderControl getParent() {
        return parentHolder;
    }

    /**
     * Recurses up the parent chain; below the root, each segment is the parent's binding for this
     * control's componentName, not this holder's own fieldName. Example: a root with fieldName
     * "order" whose bindings map this child's component to "address" gives "order.address".
     */
    public String getFullFieldName() {
        if (parentHolder != null) {
            return parentHolder.getFullFieldName() + "."
                + parentHolder.getBindingForComponent(componentName);
        }
        return fieldName;
    }

    /**
     * setParentHolder must be called first for the new view to be linked to the parent's view; the
     * link is made only here and is not updated afterwards.
     */
    public void setViewDescriptor(ICommonObjectView view){
        this.view = view;
        if(parentHolder != null){
            ICommonObjectView parentView = parentHolder.getViewDescriptor();
            this.view.setParent(parentView);
        }
    }

    public ICommonObjectView getViewDescriptor(){
        return view;
    }

    public ESValue getPropertyIfAvailable(String propertyName, int hash)
        throws EcmaScriptException {

        // Exposes the child form to script as innerForm, giving the script null before showForm
        // has set it; any other property goes to the superclass.
        if (hash == INNER_FORM_HASH && propertyName.equals(INNER_FORM_STRING)) {
            FormPrototypeReference childForm = getChildForm();

            if (childForm == null) {
                return ESNull.theNull;
            }

            return childForm.getFormInstance();
        }

        return super.getPropertyIfAvailable(propertyName, hash);
    }

    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target,
                                             String functionName, int hash, ESValue[] arguments)
            throws EcmaScriptException {

        // setObjectView keeps the earlier definition when the argument is not a view definition or
        // holds none, and always returns the script null; getFormControl returns that null too
        // when its argument is not a string. Any other method goes to the superclass.
        if (hash == ObjectHolder.esIMsetObjectViewHash
                && functionName.equals("setObjectView")) {
            if (arguments[0] instanceof GTObjectViewDefinitionPrototype) {
                GTObjectViewDefinitionPrototype objectViewDefinition = ((GTObjectViewDefinitionPrototype) arguments[0]);
                ObjectViewDefinition ovd = objectViewDefinition.getObjectViewDefinition();
                if (ovd != null) {
                    runtimeObjectDefinition = ovd;
                }
            }
        } else if (hash == ObjectHolder.esIMgetFormControlHash
                && functionName.equals("getFormControl")) {
            if (arguments[0] != null && arguments[0].isStringValue()) {
                return getFormControl(arguments[0].toString());
            }
        } else {
            return super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
        }

        return ESNull.theNull;
    }

    public ObjectViewDefinition getRuntimeObjectDefinition() {
        return runtimeObjectDefinition;
    }

}
