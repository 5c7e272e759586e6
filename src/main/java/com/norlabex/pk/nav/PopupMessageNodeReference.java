/*
 * Shows a popup message when the node is entered. It builds a call to the built-in GTPopupMessage
 * type through a FunctionNode model and fills the text, prompt, background and foreground fields
 * from the PopupMessageNode. It then executes the model and invokes popup on the resulting
 * instance. The evaluator's execution scope is switched to the owner process for the call and
 * restored afterwards.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.PopupMessageNode;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.IDataNodeModel;

public class PopupMessageNodeReference extends ExecutableReference {
    private static final long serialVersionUID = 5207004839647603834L;
    protected PopupMessageNode popupMessageNode;
    public static final String POPUPMESSAGETYPE = "GTPopupMessage";
    public static final String POPUPMETHOD = "popup";

    public PopupMessageNodeReference(PopupMessageNode popupMessageNode, IEcmascriptProcess ownerProcess,
            IEcmascriptInterpreter interpreter) {
        super(popupMessageNode, ownerProcess, interpreter);
        this.popupMessageNode = popupMessageNode;
    }

    @Override
    public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
        ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for PopupMessageNode[{0}]");
        logNodeIn();
        // The target type is named only by POPUPMESSAGETYPE. methodName is also the type name,
        // while POPUPMETHOD is invoked separately once the model has executed.
        RecordDefinitionReference recordDefinitionReference = new RecordDefinitionReference();
        recordDefinitionReference.setName(POPUPMESSAGETYPE);
        boolean builtIn = true;
        boolean classMethod = true;
        String methodName = POPUPMESSAGETYPE;
        boolean iterating = false;
        String listParameterName = "";
        String text = popupMessageNode.getText();
        String prompt = popupMessageNode.getPrompt();
        String background = null;
        // Colours are passed on by name, and a colour that is not set stays null.
        if (popupMessageNode.getBackground() != null)
            background = popupMessageNode.getBackground().getName();
        String foreground = null;
        if (popupMessageNode.getForeground() != null)
            foreground = popupMessageNode.getForeground().getName();

        // These comma-separated names match the four setField calls below, one for each field.
        String parameterNames = "text,prompt,background,foreground";
        int sector = 0;
        int nodeId = popupMessageNode.hashCode();
        // The caller's scope is saved so the finally block can put it back.
        IExecutionScope previousScope = evaluator.getExecutionScope();
        try {
            // This is set inside the try so that the previous scope is restored even when building
            // or running the model throws.
            evaluator.setExecutionScope((IExecutionScope) ownerProcess);
            IDataNodeModel model = new FunctionNode(nodeId, evaluator, recordDefinitionReference, methodName,
                    classMethod, iterating, listParameterName, parameterNames, builtIn, sector, "", null);
            // A missing value is sent as script null rather than left unset, so each of the four
            // declared parameters always gets a value.
            if(text != null)
                model.setField("text", new ESString(text));
            else
                model.setField("text", ESNull.theNull);
            if(prompt != null)
                model.setField("prompt", new ESString(prompt));
            else
                model.setField("prompt", ESNull.theNull);
            if(background != null)
                model.setField("background", new ESString(background));
            else
                model.setField("background", ESNull.theNull);
            if(foreground != null)
                model.setField("foreground", new ESString(foreground));
            else
                model.setField("foreground", ESNull.theNull);
            model.execute();
            // Executing the model yields the popup object, whose popup method is then called with
            // no arguments.
            ObjectPrototype pm = (ObjectPrototype) model.getInstance();
            pm.doIndirectCall(evaluator, pm, POPUPMETHOD, new ESValue[0]);

        }  catch (EcmaScriptException ese) {
            // Script errors are passed to the base handler.
            handleEcmaException(ese);
        } catch (NoSuchMethodException nme) {
            // A missing popup method is only traced and not rethrown, so entering the node still
            // completes.
            ShipsLog.out.asTrace("Could not find method '"+ POPUPMETHOD + "'");
        } finally {
            evaluator.setExecutionScope(previousScope);
        }
    }

}
