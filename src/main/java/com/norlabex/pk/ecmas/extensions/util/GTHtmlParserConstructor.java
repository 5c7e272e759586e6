/*
 * Script constructor for the HTML parser type: it requires exactly two arguments, both with
 * getTypeOf() code 5, converts them to Java strings and returns a FESIWrapper around a new
 * GTHtmlParserImpl built from the HTML text and charset.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTHtmlParser;
import com.norlabex.pk.ecmas.common.FESIWrapper;

public class GTHtmlParserConstructor extends ESObject
{

    private static final long serialVersionUID = -1785015320195175470L;

    public GTHtmlParserConstructor(ObjectPrototype prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }

    public static boolean matchesTypename(String name, int nameHash)
    {
        // Compares the cheap int hash first and the full name only on a hash match, so most
        // non-matching names skip the string comparison.
        return GTHtmlParser.getESClassname().hashCode() == nameHash && GTHtmlParser.getESClassname().equals(name);
    }

    public static GTHtmlParserConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
    {
        return new GTHtmlParserConstructor(op, evaluator);
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue arguments[]) throws EcmaScriptException
    {
        int argsLength = arguments.length;
        if(argsLength != 2)
            throw new EcmaScriptException("Wrong number of arguments for java constructor " + GTHtmlParser.getESClassname()); //$NON-NLS-1$

        ESValue esHtmlText = arguments[0];
        ESValue esCharSet = arguments[1];
        
        if(esHtmlText.getTypeOf() != 5)
            throw new EcmaScriptException("Cannot use " + esHtmlText.getTypeofString() + " as parameter for java constructor " + GTHtmlParser.getESClassname());
        
        if(esCharSet.getTypeOf() != 5)
            throw new EcmaScriptException("Cannot use " + esCharSet.getTypeofString() + " as parameter for java constructor " + GTHtmlParser.getESClassname());

        // These casts rely on the type-code checks above; the first value is the markup and the
        // second the charset handed to Parser.createParser.
        String htmlText = (String)esHtmlText.toJavaObject();
        String charset = (String)esCharSet.toJavaObject();

        return new FESIWrapper(new GTHtmlParserImpl(htmlText, charset), getEvaluator());
    }
}
