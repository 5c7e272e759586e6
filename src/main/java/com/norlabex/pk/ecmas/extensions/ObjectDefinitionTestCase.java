/*
 * Base fixture for object-definition tests: gives the mock locator a counting allocateTypeId stub
 * and builds definitionC, an object definition with the class field fieldInC ('fieldInCValue')
 * held in packageC so others can import it. Two helpers let subclasses add an import by name and
 * mark a definition loaded before initialising it.
 */
package com.norlabex.pk.ecmas.extensions;

import org.jmock.core.Invocation;
import org.jmock.core.Stub;

import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PackageEntryReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.implementation.ImportDeclaration;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.util.testing.BpdTestUtils;

/**
 * Abstract test class
 */
public abstract class ObjectDefinitionTestCase extends DefinitionTestCase {
	
	protected PackageEntry packageC;

	protected ObjectDefinition definitionC;

	public ObjectDefinitionTestCase(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Hands out 1, 2, 3 and so on in call order; a new counter is created on each setUp, so
		// numbering starts again at 1 for every test.
		mockLocator.stubs().method("allocateTypeId").will(new Stub() {
			private int id = 1;
			public Object invoke(Invocation invocation) throws Throwable {
				return Integer.valueOf(id++);
			}

			public StringBuffer describeTo(StringBuffer buffer) {
				return buffer.append("allocateTypeId");
			}
		});


		//CreatedefinitionC
		packageC = new PackageEntry();
		definitionC = new ObjectDefinition();
		String name = "C";
		definitionC.setName(name);
		definitionC.setLogicalUrl("Object.C");
		stubLocatorForDefinition(definitionC);
		RecordDefinition.ClassFields classFields = new RecordDefinition.ClassFields(definitionC);
		classFields.addField(BpdTestUtils.createStringField("fieldInC", "'fieldInCValue'"));
		definitionC.setClassFields(classFields);
		packageC.setTypeDefinition(definitionC);
		// Sets loaded before initialise, in that order.
		initDefinition(definitionC);
	}
	
	/**
	 * The packageC parameter shadows the field of the same name, so the package that is passed in
	 * is the one imported.
	 */
	protected void importReference(PackageEntry packageEntry, PackageEntry packageC, String name) {
		ImportDeclaration importedType = new ImportDeclaration();
		importedType.setName(name);
		PackageEntryReference entryReference = new PackageEntryReference();
		entryReference.setObject(packageC);
		importedType.setEntryReference(entryReference);
		packageEntry.addImportedType(importedType);
	}
	
	protected void initDefinition(ObjectDefinition definition) throws InitialisationException {
		definition.setLoaded(true);
		definition.initialise();
	}
}
