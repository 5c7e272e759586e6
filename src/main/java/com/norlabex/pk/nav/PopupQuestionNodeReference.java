package com.norlabex.pk.nav;

import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.PopupQuestionNode;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.FunctionNode;
import com.norlabex.pk.ecmas.extensions.dataAdapter.model.IDataNodeModel;

/**
 * Wraps around {@link PopupQuestionNode} model instances in the navigation
 * structure. It builds a GTPopupQuestion instance through a function node, sets
 * the values for this question, and then calls the ask method. The result is
 * placed in local data with the name ".result".
 */
public class PopupQuestionNodeReference extends ExecutableReference {

    /**
     * The wrapped node is also kept with its concrete type, so the question, button and colour
     * getters can be read without a cast.
     */
    private static final long serialVersionUID = 2067974604211908337L;

    protected PopupQuestionNode popupQuestionNode;

    /**
     * Used both as the record type name and as the constructor method name of the function node
     * built in enteringTree.
     */
    public static final String POPUPQUESTIONTYPE = "GTPopupQuestion";

    public static final String ASKMETHOD = "ask";

    /**
     * Name of the field that receives the value returned by the ask call.
     */
    public static final String RESULTNAME = ".result";

    /**
     * Constructor - calls the super.constructor method.
     * 
     * @param popupQuestionNode
     *            model instance to be wrapped.
     * @param ownerProcess
     *            the parent process, which owns this instance.
     * @param evaluator
     *            the evaluator in which this instance is contained.
     */
    public PopupQuestionNodeReference(final PopupQuestionNode popupQuestionNode, final IEcmascriptProcess ownerProcess,
            final IEcmascriptInterpreter evaluator) {

        super(popupQuestionNode, ownerProcess, evaluator);
        this.popupQuestionNode = popupQuestionNode;
    }

    /**
     * Entering method for the instance. When the instance is entered into the
     * navigation tree, the method writes trace logging, then it creates a
     * function node for the GTPopupQuestion type, executes the node with the
     * question data and calls its ask method. The result of the call is left as
     * the scoped variable of .result.
     */
    public void enteringTree(boolean enterStartNode) throws SecurityViolationException {

        // Traced before any work, so the attempt is logged even when the call then fails.
        ShipsLog.out.asTrace("CR003", this.getName(), "Attempting to call enteringTree for PopupQuestionNode[{0}]");

        // do logging for tracking
        this.logNodeIn();
        // prepare details for the function call

        // create an instance reference for the GTPopupQuestion
        RecordDefinitionReference recordDefinitionReference = new RecordDefinitionReference();
        recordDefinitionReference.setName(POPUPQUESTIONTYPE);

        // the popup question type is built in
        boolean builtIn = true;

        // stipulate constructor parameters
        boolean classMethod = true;
        String methodName = POPUPQUESTIONTYPE;
        boolean iterating = false;
        String listParameterName = "";
        String text = popupQuestionNode.getText();
        String question = popupQuestionNode.getQuestion();
        // This placeholder label is kept when there is no positive button or its text is empty.
        String pos_text = "pos_text";
        if (popupQuestionNode.getPositiveButton() != null
                && !popupQuestionNode.getPositiveButton().getText().equals("")) {
            pos_text = popupQuestionNode.getPositiveButton().getText();
        }
        // This placeholder label is kept when there is no negative button or its text is empty.
        String neg_text = "neg_text";
        if (popupQuestionNode.getNegativeButton() != null
                && !popupQuestionNode.getNegativeButton().getText().equals("")) {
            neg_text = popupQuestionNode.getNegativeButton().getText();
        }
        // Colours stay null when unset, and are later passed to the script as ESNull rather than
        // as an empty string.
        String background = null;
        if (popupQuestionNode.getBackground() != null) {
            background = popupQuestionNode.getBackground().getName();
        }
        String foreground = null;
        if (popupQuestionNode.getForeground() != null) {
            foreground = popupQuestionNode.getForeground().getName();
        }
        String pos_background = null;
        if (popupQuestionNode.getPositiveButton() != null
                && popupQuestionNode.getPositiveButton().getBackground() != null) {
            pos_background = popupQuestionNode.getPositiveButton().getBackground().getName();
        }
        String pos_foreground = null;
        if (popupQuestionNode.getPositiveButton() != null
                && popupQuestionNode.getPositiveButton().getForeground() != null) {
            pos_foreground = popupQuestionNode.getPositiveButton().getForeground().getName();
        }
        String neg_background = null;
        if (popupQuestionNode.getNegativeButton() != null
                && popupQuestionNode.getNegativeButton().getBackground() != null) {
            neg_background = popupQuestionNode.getNegativeButton().getBackground().getName();
        }
        String neg_foreground = null;
        if (popupQuestionNode.getNegativeButton() != null
                && popupQuestionNode.getNegativeButton().getForeground() != null) {
            neg_foreground = popupQuestionNode.getNegativeButton().getForeground().getName();
        }
        // Every name in this list is set with setField below, so adding a parameter means changing
        // both places.
        String parameterNames = ("text,question,pos_text,neg_text,background,foreground,pos_background,pos_foreground,"
                + "neg_background,neg_foreground");

        // stipulate parameter data
        int sector = 0;
        // The node id comes from the wrapped model's hashCode.
        int nodeId = popupQuestionNode.hashCode();

        // call the function to perform the constructor
        IExecutionScope previousScope = evaluator.getExecutionScope();
        try {
            // The owner process must implement IExecutionScope, or this cast throws
            // ClassCastException. The finally block puts the previous scope back on every exit
            // path.
            evaluator.setExecutionScope((IExecutionScope) this.ownerProcess);

            IDataNodeModel model = new FunctionNode(nodeId, evaluator, recordDefinitionReference, methodName,
                    classMethod, iterating, listParameterName, parameterNames, builtIn, sector, "", null);

            // set the constructor parameters
            if (text != null) {
                // A null value becomes ESNull, so every declared parameter is set before execute
                // runs.
                model.setField("text", new ESString(text));
            } else {
                model.setField("text", ESNull.theNull);
            }
            if (question != null) {
                model.setField("question", new ESString(question));
            } else {
                model.setField("question", ESNull.theNull);
            }
            if (pos_text != null) {
                model.setField("pos_text", new ESString(pos_text));
            } else {
                model.setField("pos_text", ESNull.theNull);
            }
            if (neg_text != null) {
                model.setField("neg_text", new ESString(neg_text));
            } else {
                model.setField("neg_text", ESNull.theNull);
            }
            if (background != null) {
                model.setField("background", new ESString(background));
            } else {
                model.setField("background", ESNull.theNull);
            }

            if (foreground != null) {
                model.setField("foreground", new ESString(foreground));
            } else {
                model.setField("foreground", ESNull.theNull);
            }
            if (pos_background != null) {
                model.setField("pos_background", new ESString(pos_background));
            } else {
                model.setField("pos_background", ESNull.theNull);
            }
            if (pos_foreground != null) {
                model.setField("pos_foreground", new ESString(pos_foreground));
            } else {
                model.setField("pos_foreground", ESNull.theNull);
            }
            if (neg_background != null) {
                model.setField("neg_background", new ESString(neg_background));
            } else {
                model.setField("neg_background", ESNull.theNull);
            }
            if (neg_foreground != null) {
                model.setField("neg_foreground", new ESString(neg_foreground));
            } else {
                model.setField("neg_foreground", ESNull.theNull);
            }

            // call the execution function to perform the constructor on the
            // object and this sets up the required method
            model.execute();

            // get the instance created by the model and call its ask method
            ObjectPrototype pm = (ObjectPrototype) model.getInstance();
            // ask is called with no arguments on the instance created by the constructor.
            ESValue result = pm.doIndirectCall(evaluator, pm, ASKMETHOD, new ESValue[] {});

            // store the result
            setFieldValue(RESULTNAME, result);

        } catch (EcmaScriptException ese) {
            // On a script failure .result is not written and the method returns quietly.
            handleEcmaException(ese);
            return;
        } catch (NoSuchMethodException nme) {
            // A missing ask method is only traced, and .result is left unset.
            ShipsLog.out.asTrace("Could not find method '" + ASKMETHOD + "'");
            return;
        } finally {
            // Runs after both early returns as well, so the evaluator never keeps the owner
            // process scope.
            evaluator.setExecutionScope(previousScope);
        }
    }

}
