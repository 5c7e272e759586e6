/*
 * Builds a FormPrototypeReference over a two-item form, whose two data bindings map dictionary
 * fields to the names of the form's text labels, for test cases to share. setUp makes a fresh
 * reference before each test. The evaluator behind the form talks to a jMock IClient with its form
 * and attribute calls stubbed, so building the prototype needs no real client.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.implementation.Form;
import com.norlabex.pk.ecmas.common.IClient;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

public abstract class UsesFormPrototypeReferenceTestCase extends MockObjectTestCase {

    protected FormPrototypeReference reference;

    
    protected void setUp() throws Exception {
        super.setUp();
        // A new reference for each test keeps state set on the form in one test out of the next.
        reference = createFormPrototypeReference();
    }

    /**
     * Bind i and form item i share a component name, so each of the two bound fields has a label
     * of that name on the form.
     */
    public static FormPrototypeReference createFormPrototypeReference() throws EcmaScriptException {
        Bind[] binds = new Bind[2];
        addDataBinding(binds, 0, "GTDictionary.SCRIPT_LOCAL.BOUND_FIELD", "componentName");
        addDataBinding(binds, 1, "GTDictionary.SCRIPT_LOCAL.BOUND_FIELD2", "componentName2");
        FormField formField = new FormField();
        formField.setBinds(binds);

        FormItem[] formItems = new FormItem[2];
        addFormItem(0, "componentName", formItems);
        addFormItem(1, "componentName2", formItems);
        
        Form formDef = new Form();
        formDef.setItems(formItems);
        
        FormPrototype form = createFormPrototype(formDef);
        form.setFormField(formField);
        
        FormPrototypeReference reference = new FormPrototypeReference();
        reference.setInstance(form);
        return reference;
    }

    private static FormPrototype createFormPrototype(Form formDef) throws EcmaScriptException {
        GtEvaluator evaluator = createEvaluator();
        FormConstructor constructor = (FormConstructor) FormConstructor.initializeConstructor(formDef, evaluator);
        return new FormPrototype(constructor, null, evaluator, null, null, false, false);
    }

    private static GtEvaluator createEvaluator() {
        Mock client = createClient();
        
        GtEvaluator evaluator = new GtEvaluator();
        evaluator.setClientInterface((IClient)client.proxy());
        return evaluator;
    }

    private static Mock createClient() {
        // Only these three methods are stubbed, so any other call the prototype makes on this
        // client fails the mock.
        Mock client = new Mock(IClient.class);
        client.stubs().method("newFormType");
        client.stubs().method("newFormInstance");
        client.stubs().method("sendAttributeControlSetting");
        return client;
    }

    /**
     * The caller's array must have room at index; that slot gets a new TextLabel named
     * componentName.
     */
    private static void addFormItem(int index, String componentName, FormItem[] formItems) {
        formItems[index] = new TextLabel();
        formItems[index].setName(componentName);
    }

    private static void addDataBinding(Bind[] binds, int index, String dataName, String componentName) {
        binds[index] = new Bind();
        binds[index].setData(dataName);
        binds[index].setDataComponent(componentName);
    }
}
