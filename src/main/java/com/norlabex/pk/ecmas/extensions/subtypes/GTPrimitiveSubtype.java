package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.PrimitiveSubtypeDefinition;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * <p>
 * A convenience abstract class to represent a primitive Subtype prototype.
 * </p>
 * <p>
 * An additional role of these subtypes is to 'hide' and manage the validation of
 * fields, so that the preferred form of the fields in the model are ecmas number
 * and strings.
 * </p>
 */
public abstract class GTPrimitiveSubtype extends GTSubtype
{
	private static final long serialVersionUID = -9004814360202021309L;

	/**
	 * The subtype definition is held by GTSubtype and read back through getSubtypeDefinition().
	 */
	public GTPrimitiveSubtype(ESObject functionPrototype,
			Evaluator evaluator,
			ESObject userp,
			PrimitiveSubtypeDefinition subtype)
	{
		super(functionPrototype, evaluator, userp, subtype);
	}

	/**
	 * The constructors are handled in the specific subtype class. This method
	 * always fails.
	 * 
	 * @throws EcmaScriptException always
	 */
	public static TypeDefinitionConstructor initializeConstructor(PrimitiveSubtypeDefinition objdef,
																  Evaluator evaluator) throws EcmaScriptException
	{
		// Static methods are not overridden. A call resolved against this class with a
		// PrimitiveSubtypeDefinition argument lands here and throws, even when the subclass
		// defines an overload for a narrower definition type.
		throw new EcmaScriptException("Programming Error: GTPrimitiveSubtype is abstract, the constructor shouldn't be initialized.\n"
				+"You probably forgot to add your new subtype to GtEvaluator.newSessionType()");
	}

	/**
	 * Provides direct access to the primitive subtype definition for this subtype
	 * prototype
	 */
	public PrimitiveSubtypeDefinition getPrimitiveSubtype()
	{
		// Throws ClassCastException if the stored definition is not a PrimitiveSubtypeDefinition.
		return (PrimitiveSubtypeDefinition) getSubtypeDefinition();
	}

	/**
	 * As this class is base abstract, the constructor methods are handled in the
	 * specific subtype class.
	 */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments, ESObject prototype)
			throws EcmaScriptException
	{
		// The enumeration and pattern subclasses override this to throw as well, so no primitive
		// subtype can be instantiated from script.
		throw new EcmaScriptException("Programming Error: Cannot construct an instance of a primitive subtype.");
	}
}
