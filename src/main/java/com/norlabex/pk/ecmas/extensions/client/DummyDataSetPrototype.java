/*
 * Script-side object for a DummyDataSet; it adds no script methods of its own, only typed access
 * to the data set.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DummyDataSet;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/** @see TypeDefinitionPrototype
 *  @see DummyDataSet
 */
public class DummyDataSetPrototype extends TypeDefinitionPrototype
{
	private static final long serialVersionUID = 6581363542547417368L;

	/** @return the DataSet */
    public final DummyDataSet getDummyDataSet()
    {
        // Reads the type definition from this object itself rather than through getConstructor,
        // unlike the cookie and meta prototypes.
        return (DummyDataSet)getTypeDefinition();
    }

    public DummyDataSetPrototype(DummyDataSetConstructor constructor, ESObject prototype,
    						Evaluator evaluator)
    {
        super(constructor, prototype, evaluator);
    }

    /**
     * Constructor-less form, used for the template created in
     * DummyDataSetConstructor.initializeConstructor.
     */
    public DummyDataSetPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(null, prototype, evaluator);
    }
}
