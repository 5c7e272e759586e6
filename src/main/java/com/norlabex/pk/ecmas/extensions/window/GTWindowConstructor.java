/*
 * Script-side constructor for window objects. Each construction ignores its arguments and returns
 * a new FESIWrapper around a fresh GTWindowPrototype, so constructed windows share no state. The
 * class name it registers under comes from GTWindow.
 */
package com.norlabex.pk.ecmas.extensions.window;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTWindow;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

public class GTWindowConstructor extends GTBuiltInConstructor
{
    private final static long serialVersionUID = 135697561489678613L;
    
    protected GTWindowConstructor(Evaluator evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, getESClassname(), 0);
    }
    
    public static ESValue initializeContructor(GtEvaluator thiz) {
        return new GTWindowConstructor(thiz);
    }
    
    public static String getESClassname()
    {
        return GTWindow.getESClassname();
    }
    
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException 
    {
        // thisObject and arguments are unused, and every call yields a separate holder with its
        // own empty form list.
        return new FESIWrapper(new GTWindowPrototype(), getEvaluator()); 
    }
}
