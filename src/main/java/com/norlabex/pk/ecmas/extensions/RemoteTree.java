package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * This class is to provide forms access to the remote tree class.
 */
public class RemoteTree
extends ESObject
{
    private static final long serialVersionUID = 5736011499403730840L;
    
    /**
     * Constructs the RemoteTree object.
     */
    protected RemoteTree(Evaluator evaluator)
    {
        // The prototype passed to the superclass is null.
        super(null, evaluator);
    }
    
    /** This is called to initialize the remote tree class.
     *
     * @param ev The evaluator.
     *
     * @return The constructor object.
     *
     */
    public static ESObject initializeConstructor(Evaluator ev)
    {    
        // The same class serves as both the constructor object and its instances.
        return new RemoteTree(ev);
    }

    /** Gets the ES class name of the remote tree.
     * @return the class name
     */
    @Override
    public String getESClassName()
    {
        // This and getTypeName read the same base-class name, so the script class name and the
        // type name always agree.
        return com.norlabex.common.bpd.base.RemoteTree.getESClassname();
    }
    
    /** Gets the name of the remote tree class.
     * @return String the class name
     */
    public static String getTypeName()
    {
        return com.norlabex.common.bpd.base.RemoteTree.getESClassname();
    }
    
    /** Creates a new instance of the object. Called by 'new'.
     * @param thisObject The forms object.
     * @param arguments Any arguments that were passed in. Ignored.
     * @throws EcmaScriptException Thrown if there is a problem. (never happens).
     * @return ESObject The new object.
     */
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
    throws EcmaScriptException
    {
        // Arguments are ignored. Each 'new' yields a fresh object on the constructing evaluator.
        return new RemoteTree(getEvaluator());
    }

}
