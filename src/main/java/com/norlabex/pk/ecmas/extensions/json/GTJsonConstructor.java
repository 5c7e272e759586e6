/*
 * Exposes a GTJson script object with four functions, stringify, parse, toFile and fromFile, which
 * move script values to and from JSON text or files. Each function reads its positional arguments
 * through getArg, so missing trailing arguments arrive as undefined. It then builds a replacer or
 * reviver from an optional exclude list and an include list or control object via
 * getReplacerReviver. Finally it hands the value and that replacer or reviver to ESToJSONConverter
 * or JSONToESConverter. The file functions take the path first, so their other arguments sit one
 * position later than in stringify and parse.
 */
package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ArrayPrototype;
import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The GTJson object (ESConstructor), containing methods that convert
 * ECMaScript objects to/from JSON format.
 * 
 */
public class GTJsonConstructor extends DataGraphCallableObjectPrototype {

	private static final long serialVersionUID = 6688386578739488079L;

	/**
	 * Shared base for the GTJson builtins, giving them the helpers that turn script arrays into
	 * name sets and pick a replacer or reviver.
	 */
	private static class JsonFunctionsObject extends BuiltinFunctionObject {

		private static final long serialVersionUID = 1L;

		public JsonFunctionsObject(ESObject prototype, Evaluator evaluator, String name, int length) {
			super(prototype, evaluator, name, length);
		}
		
		/**
		 * Each array element is turned into its string form, and the set drops duplicates, so
		 * ["a", 1, "a"] yields {"a", "1"}; any non-array argument, undefined included, yields
		 * null, which callers must allow for.
		 */
		protected Set<String> getNames(ESValue arg) throws EcmaScriptException {
			if (arg instanceof ArrayPrototype) {
				HashSet<String> result = new HashSet<String>();
				ArrayPrototype array = (ArrayPrototype) arg;
				int length = array.size();
				for (int i=0; i<length; i++) {
					ESValue v = array.getProperty(i);
					result.add(v.toString());
				}
				return result;
			}
			return null;
		}
		
		/**
		 * The order of the branches decides the result: an array third argument always means an
		 * include list, a non-array object is the control object, otherwise the target serves as
		 * control, and with none of these only a non-empty exclude list gives a ReplacerReviver.
		 * For example, exclude ["x"] with no third argument and an object target gives
		 * ReplacerReviver(target, {"x"}).
		 */
		protected IReplacerReviver getReplacerReviver(ESValue target, ESValue exclude, ESValue includeOrControl) throws EcmaScriptException {
			// Used when no branch below applies, such as an empty or absent exclude list with no
			// object target.
			IReplacerReviver replacerReviver = ESToJSONConverter.nullReplacer;
			ESObject controlObj = null;
			Set<String> namesToExclude = getNames(exclude);
			if (includeOrControl instanceof ArrayPrototype) {
				Set<String> namesToInclude = getNames(includeOrControl);
				if (target instanceof ESObject) {
					controlObj = (ESObject)target;
				}
				// The include filter wraps the exclusion replacer; controlObj stays null when the
				// target is not an object.
				replacerReviver = new FilterReplacerReviver(new ReplacerReviver(
						controlObj, namesToExclude), namesToInclude);
			} else if (includeOrControl instanceof ESObject) {
				replacerReviver = new ReplacerReviver((ESObject)includeOrControl, namesToExclude);
			} else if (target instanceof ESObject) {
				replacerReviver = new ReplacerReviver((ESObject)target, namesToExclude);
			} else if (namesToExclude != null && namesToExclude.size() > 0) {
				replacerReviver = new ReplacerReviver(null, namesToExclude);
			}
			return replacerReviver;
		}
	}

	private static class StringifyFunction extends JsonFunctionsObject {

		private static final long serialVersionUID = 5207606623319558264L;

		public StringifyFunction(ESObject prototype, Evaluator evaluator, String name, int length) {
			super(prototype, evaluator, name, length);
		}
	}

	private static class ParseFunction extends JsonFunctionsObject {

		private static final long serialVersionUID = 1L;

		public ParseFunction(ESObject prototype, Evaluator evaluator, String name, int length) {
			super(prototype, evaluator, name, length);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param prototype
	 *            the prototype in force for this object
	 * @param evaluator
	 *            the interpreter
	 * @throws EcmaScriptException
	 *             for unrecoverable errors
	 */
	public GTJsonConstructor(ESObject prototype, GtEvaluator evaluator)
			throws EcmaScriptException {
		super(prototype, evaluator);
		// Runs after the superclass constructor so the functions are attached to the object just
		// built.
		registerFunctions(prototype, evaluator);
	}

	/**
	 * Get the ES class name.
	 * 
	 * @return the ES class name of this object
	 */
	public static String getESClassname() {
		return "GTJson";
	}

	/**
	 * Construct the GTJson object.
	 * 
	 * @param evaluator
	 *            the interpreter
	 * @param prototype
	 *            the prototype in force for this object
	 * @return the GTJson object
	 * @throws EcmaScriptException
	 *             for unrecoverable errors
	 */
	public static ESValue constructInstance(GtEvaluator evaluator,
			ESObject prototype) throws EcmaScriptException {
		return new GTJsonConstructor(prototype, evaluator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getIdentifiableName() {
		return getESClassname();
	}

	/**
	 * Attach functions to this object.
	 * 
	 * @param prototype
	 *            the prototype in force for this object
	 * @param evaluator
	 *            the interpreter
	 * @throws EcmaScriptException
	 *             for unrecoverable errors
	 */
	private void registerFunctions(ESObject prototype, Evaluator evaluator)
			throws EcmaScriptException {
		// Arguments: 0 value, 1 pretty-print flag, 2 exclude names, 3 include list or control
		// object. OIDs are always renumbered incrementally in the output.
		putFunction(new StringifyFunction(prototype, evaluator, "stringify", 1) {
			private static final long serialVersionUID = -1324466920730688715L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue target = GTJsonConstructor.this.getArg(arguments, 0);
				ESValue namesToExclude = GTJsonConstructor.this.getArg(arguments, 2);
				IReplacerReviver replacer = getReplacerReviver(target, namesToExclude, GTJsonConstructor.this.getArg(arguments, 3));
				ESToJSONConverter esToJSONConverter = new ESToJSONConverter.Builder().prettyPrint(
						GTJsonConstructor.this.getArgAsBool(arguments, 1)).renumberOidsIncrementally(true).build();
				return new ESString(esToJSONConverter.convert(target, replacer));
			}
		});
		// Arguments: 0 JSON text, 1 exclude names, 2 include list or control object.
		putFunction(new ParseFunction(prototype, evaluator, "parse", 0) {
			private static final long serialVersionUID = 8673163671303914782L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				// Returns undefined for a call with no arguments instead of parsing an empty
				// string.
				if (arguments.length == 0) {
					return ESUndefined.theUndefined;
				}
				ESValue target = GTJsonConstructor.this.getArg(arguments, 0);
				ESValue namesToExclude = GTJsonConstructor.this.getArg(arguments, 1);
				// The text argument itself is passed as target, so it becomes the control object
				// only when it is an object.
				IReplacerReviver reviver = getReplacerReviver(target, namesToExclude, GTJsonConstructor.this.getArg(arguments, 2));
				JSONToESConverter jsonToESConverter = new JSONToESConverter((GtEvaluator)getEvaluator());
				return jsonToESConverter.convertJSONEncodedString(arguments[0].toString(), reviver);
			}
		});
		// Arguments: 0 file path, 1 value, 2 pretty-print flag, 3 exclude names, 4 include list or
		// control object; the result is always undefined.
		putFunction(new StringifyFunction(prototype, evaluator, "toFile", 1) {
			private static final long serialVersionUID = -6021602803306145873L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				if (arguments.length == 0) {
					return ESUndefined.theUndefined;
				}
				ESValue target = GTJsonConstructor.this.getArg(arguments, 1);
				ESValue namesToExclude = GTJsonConstructor.this.getArg(arguments, 3);
				IReplacerReviver replacer = getReplacerReviver(target, namesToExclude, GTJsonConstructor.this.getArg(arguments, 4));
				ESToJSONConverter esToJSONConverter = new ESToJSONConverter.Builder().prettyPrint(GTJsonConstructor.this.getArgAsBool(arguments, 2)).renumberOidsIncrementally(true).build();
				// The writer is closed in finally even when conversion throws, and an IOException
				// from opening, writing or closing becomes an EcmaScriptException.
				try {
					FileWriter writer = new FileWriter(arguments[0].toString());
					try {
						esToJSONConverter.convert(target, writer, replacer);
					} finally {
						writer.close();
					}
				} catch (IOException e) {
					throw new EcmaScriptException("Object could not be written to file", e);
				}
				return ESUndefined.theUndefined;
			}
		});
		// Arguments: 0 file path, 1 exclude names, 2 include list or control object.
		putFunction(new ParseFunction(prototype, evaluator, "fromFile", 0) {
			private static final long serialVersionUID = -6760915586640352575L;

			@Override
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue result = ESUndefined.theUndefined;
				if (arguments.length == 0) {
					return result;
				}
				try {
					// Opening the file comes first, so a missing file fails before any reviver is
					// built, and the reader is closed in finally.
					FileReader reader = new FileReader(arguments[0].toString());
					try {
						ESValue namesToExclude = GTJsonConstructor.this.getArg(arguments, 1);
						// The target passed here is null, so a control object can come only from
						// argument 2.
						IReplacerReviver reviver = getReplacerReviver(null, namesToExclude, GTJsonConstructor.this.getArg(arguments, 2));
						JSONToESConverter jsonToESConverter = new JSONToESConverter((GtEvaluator)getEvaluator());
						result = jsonToESConverter.convertJSONEncodedString(reader, reviver);
					} finally {
						reader.close();
					}
					return result;
				} catch (IOException e) {
					throw new EcmaScriptException(
							"Object could not be read from file", e);
				}
			}
		});
	}
	
	/**
	 * An index past the end yields undefined, which lets callers read optional trailing arguments
	 * without length checks.
	 */
	private ESValue getArg(ESValue[] arguments, int arg) {
		return arguments.length <= arg ? ESUndefined.theUndefined : arguments[arg];
	}

	private boolean getArgAsBool(ESValue[] arguments, int arg) throws EcmaScriptException {
		return getArg(arguments, arg).booleanValue();
	}
}
