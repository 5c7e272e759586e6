/*
 * Builds the script constructor for stream objects. Construction links one shared master prototype
 * to the constructor, puts the script methods open, close, read, write, getText, setEncoding and
 * toString on that prototype, and puts numeric status and mode constants on the constructor. Each
 * construction creates a new GTStreamPrototype chained to the master prototype. Each method casts
 * this to GTStreamPrototype, forwards to the matching method and wraps the result as a script
 * number, string or undefined. makeGTStreamObject builds the master prototype and the constructor
 * together.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;

/**
 * Provides fundamental stream I/O to scripts.<br>
 */
public class GTStreamObject extends GTBuiltInConstructor {
    
    private static final long serialVersionUID = 8522654880207838282L;
	/**
	 * The prototype that every instance created by doConstruct chains to; it holds the shared
	 * method objects.
	 */
	private GTStreamPrototype masterPrototype = null;

    /**
     * Private, so the only route shown is makeGTStreamObject, which supplies a master prototype
     * that is already built.
     */
    private GTStreamObject(FunctionPrototype functionPrototype,
            GTStreamPrototype masterPrototype, Evaluator evaluator)
            throws EcmaScriptException {
        super(functionPrototype, evaluator, esClassname, 0);
        this.masterPrototype = masterPrototype;
        // Links the constructor and the master prototype both ways, so instances find the methods
        // through the prototype and the prototype reaches this object through "constructor".
        putHiddenProperty("prototype", masterPrototype);
        putHiddenProperty("length", ESNumber.valueOf(0));
        masterPrototype.putHiddenProperty("constructor", this);
        // Status and mode codes exposed on the constructor; open reads its mode argument as a
        // 32-bit integer, so scripts can pass READ_MODE, WRITE_MODE or APPEND_MODE.
        putHiddenProperty("FILE_NOT_FOUND", ESNumber.valueOf(-2));
        putHiddenProperty("ERROR", ESNumber.valueOf(-1));
        putHiddenProperty("EOF", ESNumber.valueOf(0));
        putHiddenProperty("READ_MODE", ESNumber.valueOf(2));
        putHiddenProperty("WRITE_MODE", ESNumber.valueOf(3));
        putHiddenProperty("APPEND_MODE", ESNumber.valueOf(4));
        putHiddenProperty("SUCCESS", ESNumber.valueOf(1));
        // Each method object is stored once on the master prototype, so all instances share the
        // same function objects.
        masterPrototype.putHiddenProperty("toString",
                new GTStreamPrototypeToString("toString", evaluator,
                        functionPrototype));
        masterPrototype.putHiddenProperty("open",
                new GTStreamPrototypeOpen("open", evaluator, functionPrototype));
        masterPrototype.putHiddenProperty("close",
                new GTStreamPrototypeClose("close", evaluator, functionPrototype));
        masterPrototype.putHiddenProperty("read",
                new GTStreamPrototypeRead("read", evaluator, functionPrototype));
        masterPrototype.putHiddenProperty("write",
                new GTStreamPrototypeWrite("write", evaluator, functionPrototype));
        masterPrototype.putHiddenProperty("getText",
                new GTStreamPrototypeGetText("getText", evaluator,
                        functionPrototype));
        masterPrototype.putHiddenProperty("setEncoding",
                new GTStreamPrototypeSetEncoding("setEncoding", evaluator,
                        functionPrototype));
    }

    /**
     * The name is interned and its hash precomputed, so matchesTypename compares a cheap int
     * before running equals on the string.
     */
    final static String esClassname = "GTStream".intern();
    private final static int esClassnameHash = esClassname.hashCode();

    public static boolean matchesTypename(String name, int hash) {
        return (hash == esClassnameHash && esClassname.equals(name));
    }

    /*
     * Overriden ESOBject functions.
     */
    @Override
    public String toString() {
        return "<GTStream>";
    }

    /*
     * Interface FunctionPrototype.
     */
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {
        // Calling GTStream as a plain function, without new, returns script null instead of
        // creating a stream.
        return ESNull.theNull;
    }

    /*
     * Interface FunctionPrototype.
     */
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {

        // The constructor arguments are ignored; each call returns a fresh stream whose prototype
        // is the shared master prototype.
        return new GTStreamPrototype(masterPrototype,
                getEvaluator());
    }

    public static class GTStreamPrototypeToString extends GTBuiltInConstructor {
        private static final long serialVersionUID = 6107204753136582650L;

        public GTStreamPrototypeToString(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
        	
        	// Assumes this is a stream instance; the cast fails if the method is called on another
        	// object.
        	final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            return new ESString(gtsPrototype.toDetailedString());
        }
    }

    public static class GTStreamPrototypeOpen extends GTBuiltInConstructor {
        private static final long serialVersionUID = 4793778526863480735L;

        GTStreamPrototypeOpen(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            // Declares a length of 3, matching the descriptor, mode and optional delimiter
            // arguments.
            super(fp, evaluator, name, 3);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
            final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            // The descriptor and mode are read from the first two arguments, which must be
            // present. The delimiter stays Java null when the third argument is absent or script
            // null.
            String descriptor = arguments[0].toString();
            int mode = arguments[1].toInt32();
            // Optional delimiter, useful for reading lines.
            String delimiter = null;

            if (arguments.length > 2) {
                if (!arguments[2].equals(ESNull.theNull)) {
                    delimiter = arguments[2].toString();
                }
            }
            return ESNumber.valueOf(gtsPrototype.open(descriptor, mode,
                    delimiter));
        }
    }

    public static class GTStreamPrototypeClose extends GTBuiltInConstructor {
        private static final long serialVersionUID = 6534360601348917171L;

        GTStreamPrototypeClose(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
            final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            // Returns the close result from the stream as a script number.
            return ESNumber.valueOf(gtsPrototype.close());
        }
    }

    public static class GTStreamPrototypeRead extends GTBuiltInConstructor {
        private static final long serialVersionUID = 9044011407784881043L;

        GTStreamPrototypeRead(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
            final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            // Returns the read result from the stream as a script number.
            return ESNumber.valueOf(gtsPrototype.read());
        }
    }

    public static class GTStreamPrototypeWrite extends GTBuiltInConstructor {
        private static final long serialVersionUID = -6128431835822332000L;

        GTStreamPrototypeWrite(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            super(fp, evaluator, name, 1);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
            final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            // The single argument is converted to its string form before it reaches the stream's
            // write method.
            String text = arguments[0].toString();
            return ESNumber.valueOf(gtsPrototype.write(text));
        }
    }

    public static class GTStreamPrototypeGetText extends GTBuiltInConstructor {
        private static final long serialVersionUID = 1301440821333337133L;

        GTStreamPrototypeGetText(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
            final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            // Returns the stream's text wrapped as a script string.
            return new ESString(gtsPrototype.getText());
        }
    }

    public static class GTStreamPrototypeSetEncoding extends GTBuiltInConstructor {
        private static final long serialVersionUID = 1953425904960802782L;

        GTStreamPrototypeSetEncoding(String name, Evaluator evaluator,
                FunctionPrototype fp) {
            super(fp, evaluator, name, 0);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                throws EcmaScriptException {
            final GTStreamPrototype gtsPrototype = (GTStreamPrototype) thisObject;
            // A missing, null or undefined argument passes Java null to setEncoding, and the
            // script receives undefined.
            gtsPrototype.setEncoding(asStringOrNull(arguments, 0));
            return ESUndefined.theUndefined;
        }

        /**
         * Returns null both when the position is past the end of the array and when the argument
         * is null or undefined, so callers need no length check.
         */
        private String asStringOrNull(ESValue[] arguments, int pos) {
            if (pos < arguments.length) {
                ESValue arg = arguments[pos];
                if (arg != ESNull.theNull && arg != ESUndefined.theUndefined) {
                    return arg.toString();
                }
            }
            return null;
        }
    }

    public static GTStreamObject makeGTStreamObject(Evaluator evaluator,
            ObjectPrototype objectPrototype,
            FunctionPrototype functionPrototype) throws EcmaScriptException {
        // The master prototype is built on the general object prototype, so instances also inherit
        // ordinary object behaviour.
        GTStreamPrototype gtStreamPrototype = new GTStreamPrototype(objectPrototype,
                evaluator);
        return new GTStreamObject(
                functionPrototype, gtStreamPrototype, evaluator);
    }

    public static String getTypename() {
        return esClassname;
    }
}
