/*
 * Builds a three-level fixture of object definitions for script tests and checks how scripted
 * objects inherit behaviour. definitionA carries an interface, an import of C, class and instance
 * fields and several procedures. definitionB's procedures override A's or call into them through
 * super, and definitionD's procedures call through super once more. setUp only builds definitions,
 * so a subclass must assign instance and instanceD. The tests then call procedures by name through
 * doIndirectCall and check lookup, super dispatch, imports, static fields and isCompatible.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.InterfaceDefinitionReference;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.util.testing.BpdTestUtils;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Vector;

/**
 * The tests expect instance to be a definitionB object whose prototype wraps definitionA, and
 * instanceD to reach B and then A through super.
 */
public abstract class ObjectDefinitionPrototypeTestCase extends ObjectDefinitionTestCase {
	protected ObjectDefinition definitionA;

	protected ObjectDefinition definitionB;

	/**
	 * Never assigned here, yet nearly every test reads it, so a subclass has to set it before the
	 * tests run.
	 */
	protected ObjectDefinitionPrototype instance;

	/**
	 * Private, so tests reach it only through definitionA's parent interfaces.
	 */
	private InterfaceDefinition interfaceA;

	protected ObjectDefinition definitionD;

	/**
	 * Used only by the two testCallThroughSuperTwice tests.
	 */
	protected ObjectDefinitionPrototype instanceD;

	public ObjectDefinitionPrototypeTestCase(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		// Must run first, because it creates packageC and definitionC, which the import and the
		// findImport stub below refer to.
		super.setUp();

		//Create interface
		interfaceA = new InterfaceDefinition();
		interfaceA.setName("IA");
		interfaceA.setLogicalUrl("Interface.IA");
		stubLocatorForDefinition(interfaceA);
		
		//CreatedefinitionA
		definitionA = new ObjectDefinition();
		definitionA.setName("definitionA");
		definitionA.setLogicalUrl("Object.definitionA");
		PackageEntry packageEntry = new PackageEntry();
		// Imports packageC under the name "C", so A's scripts can write C.fieldInC; the findImport
		// stub below makes that name resolve.
		importReference(packageEntry, packageC, "C");
		definitionA.setContainingEntry(packageEntry);
		stubLocatorForDefinition(definitionA);
		InstanceProcedures instanceProcedures = new InstanceProcedures();
		// Each procedure returns a literal that names its level, so a test can tell which
		// definition answered; overriddenInB gives 'overriddenInBinA' here and 'overriddenInBinB'
		// in B.
		instanceProcedures.addProcedure(PrototypeUtils.getInstance().createProcedure("methodInA",
				"'methodInA'"));
		instanceProcedures.addProcedure(PrototypeUtils.getInstance().createProcedure("overriddenInB",
				"'overriddenInBinA'"));
		instanceProcedures.addProcedure(PrototypeUtils.getInstance().createProcedure("superInB",
				"'superInBInA'"));
		instanceProcedures.addProcedure(PrototypeUtils.getInstance().createProcedure("importCall", "C.fieldInC"));
		instanceProcedures
				.addProcedure(PrototypeUtils.getInstance().createProcedure("importCallC", "C.fieldInC"));
		instanceProcedures.addProcedure(PrototypeUtils.getInstance().createProcedure("getThis", "this"));
		// Calls through this, so when it runs on a B instance it reaches B's override and returns
		// 'overriddenInBinB'.
		instanceProcedures.addProcedure(PrototypeUtils.getInstance().createProcedure("callOverriddenInB",
				"this.overriddenInB()"));
		definitionA.setInstanceProcedures(instanceProcedures);
		// The constructor calls setField(), which only B defines;
		// testConstructorShouldHaveSetField expects this to leave field as 'inB'.
		definitionA.setConstructionProcedure(PrototypeUtils.getInstance().createConstructionProcedure(
				"definitionA", "setField()"));
		RecordDefinition.ClassFields classFieldsA = new RecordDefinition.ClassFields(definitionA);
		// The initial value is script source, hence the inner quotes; read back, it gives
		// staticFieldInAValue.
		classFieldsA.addField(BpdTestUtils.createStringField("staticFieldInA", "'staticFieldInAValue'"));
		definitionA.setClassFields(classFieldsA);
		// Attaching IA to A is what lets isCompatible(interfaceA) succeed for the subclass
		// instance.
		ParentInterfaces parentInterfaces = new ParentInterfaces();
		InterfaceDefinitionReference interfaceDefinitionRefrence = new InterfaceDefinitionReference();
		interfaceDefinitionRefrence.setName(interfaceA.getName());
		interfaceDefinitionRefrence.setObject(interfaceA);
		parentInterfaces.addInterfaceDefinitions(interfaceDefinitionRefrence);
		definitionA.setParentInterfaces(parentInterfaces);
		// Resolving "C" from definitionA to definitionC gives C.fieldInC the value
		// 'fieldInCValue'.
		mockLocator.stubs().method("findImport").with(same(definitionA), eq("C")).will(
				returnValue(definitionC));
		RecordDefinition.InstanceFields instanceFields = new RecordDefinition.InstanceFields(definitionA);
		instanceFields.addField(BpdTestUtils.createStringField("fieldInA", "fieldInA"));
		definitionA.setInstanceFields(instanceFields);
		// Called only after procedures, fields, interfaces and the import stub are all in place.
		definitionA.initialise();
		mockLocator.stubs().method("findInstanceProcedure").with(ANYTHING, eq("setfield")).will(returnValue(null));

		//CreatedefinitionB
		definitionB = PrototypeUtils.getInstance().createObjectDefinition("definitionB", new String[] {"sfield"}, null,
				null, null);
		definitionB.setLogicalUrl("Object.definitionB");
		stubLocatorForDefinition(definitionB);
		// Each of B's procedures checks one way of dispatching: overriding, delegating through
		// super, calling an unqualified core function, or setting a field.
		InstanceProcedures instanceProceduresB = new InstanceProcedures();
		instanceProceduresB.addProcedure(PrototypeUtils.getInstance().createProcedure("overriddenInB",
				"'overriddenInBinB'"));
		// Delegates to A's version, so calling superInB on instance returns 'superInBInA'.
		instanceProceduresB
				.addProcedure(PrototypeUtils.getInstance().createProcedure("superInB", "super.superInB()"));
		// Trace: B's superOverriddenInB calls A's callOverriddenInB, which calls
		// this.overriddenInB(). this is still the B instance, so the result is 'overriddenInBinB'.
		instanceProceduresB.addProcedure(PrototypeUtils.getInstance().createProcedure("superOverriddenInB",
				"super.callOverriddenInB()"));
		// Reached from A's constructor, which sets field on the new object to 'inB'.
		instanceProceduresB.addProcedure(PrototypeUtils.getInstance()
				.createProcedure("setField", "( field = 'inB' )"));
		// Runs A's importCallC, so C must resolve in A's import scope even though the call starts
		// in B.
		instanceProceduresB.addProcedure(PrototypeUtils.getInstance().createProcedure("importCallC",
				"super.importCallC()"));
		// parseInt('100') must resolve as the global core function inside a procedure; the test
		// expects the number 100.
		instanceProceduresB.addProcedure(PrototypeUtils.getInstance().createProcedure("callParseInt",
				"parseInt('100')"));
		definitionB.setInstanceProcedures(instanceProceduresB);
		// Calls super(), which runs A's construction procedure and with it setField().
		definitionB
				.setConstructionProcedure(PrototypeUtils.getInstance().createConstructionProcedure("definitionB", "super()"));

		//CreatedefinitionD
		definitionD = new ObjectDefinition();
		definitionD.setName("definition");
		definitionD.setLogicalUrl("Object.D");
		stubLocatorForDefinition(definitionD);
		// D defines no overrides of its own. So superInB goes D to B to A and gives 'superInBInA',
		// while superOverriddenInB goes D to B to A and back to B's override, giving
		// 'overriddenInBinB'.
		InstanceProcedures instanceProceduresD = new InstanceProcedures();
		instanceProceduresD
				.addProcedure(PrototypeUtils.getInstance().createProcedure("superInB", "super.superInB()"));
		instanceProceduresD.addProcedure(PrototypeUtils.getInstance().createProcedure("superOverriddenInB",
				"super.superOverriddenInB()"));
		definitionD.setInstanceProcedures(instanceProceduresD);
	}

	public void testHandleSystemEventIsInvalid() throws Exception {
		// Built with no type definition; handleSystemEvent is expected to reject it, with a
		// message that names the event, its parameters and the object's class.
		ObjectDefinitionPrototype object = new ObjectDefinitionPrototype(evaluator);
		// If Process does not support onEvent in javascript
		// fail OK
		try {
			object.handleSystemEvent("Action", new String[] {"param1"}, new String[] {"value1"});
			fail("Should have thrown Exception");
		} catch (EcmaScriptException e) {
			assertEquals("Error text should indicate why thrown",
					"Runtime error Can only post events on Processes : Posting Action [ param1=value1 ]" +
							" on ES:[class com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype]", e.getMessage());
		}
	}

	public void testShouldConstructObjectWithInheritance() throws Exception {
		// Confirms that the prototype of the B instance is bound to definitionA.
		assertSame(definitionA, ((TypeDefinitionPrototype) instance.getPrototype()).getTypeDefinition());
	}

	public void testShouldInvokeInheritedMethod() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "methodInA", ArgumentsValidator.NO_ARGS);
		assertEquals("methodInA", result.toString());
	}

	public void testShouldSetInheritedProperty() throws Exception {
		// A write through the instance to an inherited instance field is expected to be visible on
		// the prototype.
		instance.putProperty("fieldInA", new ESString("aa"), "fieldInA".hashCode());
		assertEquals("aa", instance.getPrototype().getProperty("fieldInA", "fieldInA".hashCode()).toString());
	}

	public void testCallThroughSuper() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "superInB", ArgumentsValidator.NO_ARGS);
		assertEquals("superInBInA", result.toString());
	}

	public void testCallThroughSuperTwice() throws Exception {
		ESValue result = instanceD.doIndirectCall(evaluator, instanceD, "superInB", ArgumentsValidator.NO_ARGS);
		assertEquals("superInBInA", result.toString());
	}

	public void testCallThroughSuperTwiceWithOverride() throws Exception {
		ESValue result = instanceD.doIndirectCall(evaluator, instanceD, "superOverriddenInB", ArgumentsValidator.NO_ARGS);
		assertEquals("overriddenInBinB", result.toString());
	}

	public void testCallThroughSuperOverridden() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "superOverriddenInB", ArgumentsValidator.NO_ARGS);
		assertEquals("overriddenInBinB", result.toString());
	}

	public void testShouldGetInheritedProperty() throws Exception {
		// The reverse of the previous test: a value put on the prototype is read back through the
		// instance.
		instance.getPrototype().putProperty("fieldInA", new ESString("aa"), "fieldInA".hashCode());
		assertEquals("aa", instance.getProperty("fieldInA", "fieldInA".hashCode()).toString());
	}

	public void testShouldExecuteOverriddenMethod() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "overriddenInB", ArgumentsValidator.NO_ARGS);
		assertEquals("overriddenInBinB", result.toString());
	}

	public void testConstructorShouldHaveSetField() throws Exception {
		// field is set only by the constructor chain, B's super() into A's setField(), so this
		// checks that the chain ran.
		ESValue result = instance.getProperty("field", "field".hashCode());
		assertEquals("inB", result.toString());
	}

	public void testShouldInvokeImportInSuperclass() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "importCall", ArgumentsValidator.NO_ARGS);
		assertEquals("fieldInCValue", result.toString());
	}

	public void testShouldInvokeImportInSuperclassViaSuper() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "importCallC", ArgumentsValidator.NO_ARGS);
		assertEquals("fieldInCValue", result.toString());
	}

	public void testShouldGetValueFromStaticInSuperClass() throws Exception {
		// The static field declared in A is found through the subclass instance.
		assertEquals("staticFieldInAValue", instance.getProperty("staticFieldInA", "staticFieldInA".hashCode()).toString());
	}

	public void testShouldPutValueToStaticInSuperClass() throws Exception {
		instance.putProperty("staticFieldInA", new ESString("NewValue"), "staticFieldInA".hashCode());
		assertEquals("NewValue", instance.getProperty("staticFieldInA", "staticFieldInA".hashCode()).toString());
	}

	public void testShouldAllowOverridingOfMethodsFromJavascript() throws Exception {
		// Compiles a script function through the Function constructor and puts it on the instance;
		// the later call is expected to choose it over B's overriddenInB.
		instance.putProperty("overriddenInB", evaluator.getFunctionObject().doConstruct(evaluator.getObjectPrototype(), new ESValue[] {new ESString("return 'overriddenInJS';")}), "overriddenInB".hashCode());
		ESValue result = instance.doIndirectCall(evaluator, instance, "overriddenInB", ArgumentsValidator.NO_ARGS);
		assertEquals("overriddenInJS", result.toString());
	}

	public void testIsCompatibleReturnsTrueForExtendingInstance() throws Exception {
		// isCompatible is expected to accept the parent definition, the instance's own definition
		// and an interface on the parent, and to reject the unrelated definitionC.
		assertTrue(instance.isCompatible(definitionA));
	}

	public void testIsCompatibleReturnsFalseForUnrelatedType() throws Exception {
		assertFalse(instance.isCompatible(definitionC));
	}

	public void testIsCompatibleReturnsTrueForInterfaceOnSuperClass() throws Exception {
		assertTrue(instance.isCompatible(interfaceA));
	}

	public void testIsCompatibleReturnsTrueForOwnType() throws Exception {
		assertTrue(instance.isCompatible(definitionB));
	}

	public void testThisInSuperclassShouldReturnSubclass() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "getThis", ArgumentsValidator.NO_ARGS);
		// Compared by identity, so this is the very B object the call was made on.
		assertTrue("Got " + result.toString() + " expected " + instance.toString(), instance == result);
	}

	public void testCallMethodInSuperClassShouldCallOverriddenMethodInSubclass() throws Exception {
		ESValue result = instance.doIndirectCall(evaluator, instance, "callOverriddenInB", ArgumentsValidator.NO_ARGS);
		assertEquals("overriddenInBinB", result.toString());
	}

	public void testHasFunctionReturnsFalseIfMethodNotDefined() throws Exception {
		// findImport returns null for this name, so the name cannot resolve as an import.
		mockLocator.stubs().method("findImport").with(ANYTHING, eq("doesNotExist")).will(
				returnValue(null));
		assertFalse(instance.hasFunction("doesNotExist"));
	}

	public void testHasFunctionReturnsTrueForDynamicallyAddedMethod() throws Exception {
		mockLocator.stubs().method("findImport").with(ANYTHING, eq("dynamicallyAdded")).will(
				returnValue(null));
		// An empty function with no parameters; what matters is only that it is a function value
		// put on the instance.
		ConstructedFunctionObject object = ConstructedFunctionObject.makeNewConstructedFunction(evaluator,
				"dynamicallyAdded", null, "", new String[0], new Vector<String>(), null);
		instance.putProperty("dynamicallyAdded", object, "dynamicallyAdded".hashCode());
		assertTrue(instance.hasFunction("dynamicallyAdded"));
	}

	public void testShouldFindDefinedFunction() throws Exception {
		mockLocator.stubs().method("findImport").with(ANYTHING, eq("setField")).will(returnValue(
				null));
		// setField is defined only on B, so this finds a procedure declared by a definition, not
		// one added at run time.
		assertTrue(instance.hasFunction("setField"));
	}

	public void testCallingNonExistentMethodShouldFail() throws Exception {
		// The override values pick the outcome for a missing method: EXCEPTION here makes the call
		// throw, while LOG in the next test makes it return undefined. setPrototypeCaller is
		// called after the overrides in each of these three tests.
		SystemProperties.setOverrideValue("Session.log.js.method.exception", "EXCEPTION");
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "TRUE");
		TypeDefinitionPrototype.setPrototypeCaller();
		try {
			instance.doIndirectCall(evaluator, instance, "doesNotExist", ESValue.EMPTY_ARRAY);
			fail("Should fail");
		} catch(EcmaScriptException expected) {
		}		
	}

	public void testCallingNonExistentMethodShouldReturnUndefined() throws Exception {
		SystemProperties.setOverrideValue("Session.log.js.method.exception", "LOG");
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "TRUE");
		TypeDefinitionPrototype.setPrototypeCaller();
		assertSame(ESUndefined.theUndefined, instance.doIndirectCall(evaluator, instance, "doesNotExist", ESValue.EMPTY_ARRAY));
	}

	public void testCallingCoreMethodShouldWorkInScope() throws Exception {
		SystemProperties.setOverrideValue("Session.log.js.method.exception", "LOG");
		SystemProperties.setOverrideValue("kernel.backwardsCompatibility.exceptionHandling", "TRUE");
		TypeDefinitionPrototype.setPrototypeCaller();
		// The expected value is a number built with ESNumber.valueOf(100L), not the string "100".
		assertEquals(ESNumber.valueOf(100L), instance.doIndirectCall(evaluator, instance, "callParseInt", ESValue.EMPTY_ARRAY));
	}
	
}
