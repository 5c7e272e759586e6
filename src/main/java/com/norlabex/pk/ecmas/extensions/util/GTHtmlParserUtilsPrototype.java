/*
 * Prototype object for the HTML parser utilities type; it adds nothing beyond reporting the type's
 * script class name, and serves both as master prototype and as the instance type its constructor
 * returns.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTHtmlParserUtils;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;

public class GTHtmlParserUtilsPrototype extends DataGraphCallableObjectPrototype {

    private static final long serialVersionUID = 8777729354243825696L;

    public GTHtmlParserUtilsPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }

    @Override
    public String getIdentifiableName() {
        return GTHtmlParserUtils.getESClassname();
    }

}
