/*
 * Script-side prototype for style objects that hands out the StyleObject it was built for and that
 * object's style definition.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.StyleDefinition;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public class StyleObjectPrototype extends TypeDefinitionPrototype 
{

	private static final long serialVersionUID = 3161630461466899804L;

	public final StyleObject getStyleObject ()
	{
		// Reads the definition held by this prototype itself rather than going through the
		// constructor.
		return (StyleObject) getTypeDefinition();
	}
	
	public StyleDefinition getStyleDefn()
	{
		return getStyleObject().getStyleDefinition();
	}
	
	public StyleObjectPrototype(StyleObjectConstructor constructor, ESObject prototype, Evaluator evaluator) {
		super(constructor, prototype, evaluator);
	}

}
