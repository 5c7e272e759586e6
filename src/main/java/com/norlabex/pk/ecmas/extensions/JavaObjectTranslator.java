/*
 * Converts values in both directions between FESI script values and plain Java objects for
 * reflective calls. processParameters turns script arguments into a Java argument array plus a
 * matching Class[] signature, driven by the Procedure's parameter definitions, ready for
 * Class.getMethod or getConstructor. processResultValue maps a Java value back by its type name,
 * passing arrays to createArrayFromJavaArray and other objects to processResultObject, which wraps
 * them as JavaObjectPrototype. createArrayFromJavaArray calls processResultValue again for object
 * elements, so nested arrays and beans convert recursively.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ArrayObject;
import FESI.Data.ArrayPrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BeanArray;
import com.norlabex.common.bpd.base.BeanField;
import com.norlabex.common.bpd.base.BooleanArray;
import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterArray;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateArray;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatArray;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerArray;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberArray;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectArray;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.StringArray;
import com.norlabex.common.bpd.base.StringField;

import java.util.Date;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

public class JavaObjectTranslator {
    /**
     * Shared by every conversion; processResultObject and the Date array branch cast it to
     * GtEvaluator, so those paths fail with ClassCastException for any other Evaluator.
     */
    Evaluator evaluator = null;

    /**
       Constructor
       @param evaluator the ecmascript evaluator
    */
    public JavaObjectTranslator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * The type is a name in Class.getName() form, such as "int", "java.lang.String" or "[I". A
     * null result or null type yields Java null, not ESNull. The primitive branches expect the
     * boxed wrapper that reflection returns, e.g. an Integer for a method declared as returning
     * int.
     */
    public ESValue processResultValue(Object result, String type)
        throws EcmaScriptException {

        ESValue retval = null;
        if ((result != null) && (type != null)) {
            if (type.equals("int")) {
                int val = ((Integer) result).intValue();
                retval = ESNumber.valueOf(val);
            } else if (type.equals("float")) {
                float val = ((Float) result).floatValue();
                retval = ESNumber.valueOf(val);
            } else if (type.equals("java.lang.String")) {
                String val = (String) result;
                retval = new ESString(val);
            } else if (type.equals("double")) {
                double val = ((Double) result).doubleValue();
                retval = ESNumber.valueOf(val);
            } else if (type.equals("boolean")) {
                boolean val = ((Boolean) result).booleanValue();
                retval = ESBoolean.makeBoolean(val);
            } else if (type.startsWith("[")) {
                retval = createArrayFromJavaArray(type, result);
            } else {
                // Every other name falls through here, including "long", "char" and wrapper names
                // such as "java.lang.Integer", so those values become wrapped Java objects rather
                // than numbers.
                retval = processResultObject(result);
            }
        }
        return retval;
    }

    public ESValue processResultObject(Object result)
        throws EcmaScriptException {

        JavaObjectPrototype retval = null;
        // The result must be non-null; its runtime class, not the declared type, selects the
        // object definition to instantiate.
        String objectClass = result.getClass().getName();

        // The evaluator creates the script-side object for that class name with no construction
        // arguments.
        retval = (JavaObjectPrototype) ((GtEvaluator)evaluator).newJavaObjectInstance(objectClass,null);
        // Replaces the wrapper's Java instance and class so later property writes and procedure
        // calls act on the result itself; the next line then copies the defined public fields into
        // the wrapper's instance variables.
        retval.setJavaObject(result);
        retval.setPrototypeFromObject(result);
        return retval;
    }

    /**
       Creates the array of parameters and translates the array to it's ECMAScript counterpart
       @param proc The Procedure representing the function
       @param arguments The parameters used in the call
       @param params The creates list of paraneter types
       @param args The list of instances of the parameters
       @exception EcmaScriptException On error
    */
    public void processParameters(Procedure proc, ESValue[] arguments, Class[] params, Object[] args)
        throws EcmaScriptException {

        // A "remove" call with exactly one EJB proxy argument is rewritten to pass that EJB's
        // Handle with signature (Handle), so the lookup resolves remove(Handle); any failure while
        // fetching the handle is reported as an EcmaScriptException.
        if (proc.getName().equals("remove") && ((arguments.length == 1) && (arguments[0] instanceof EJBObjectPrototype))) {
            try {
                Handle handle = ((EJBObject)((EJBObjectPrototype)arguments[0]).toJavaObject()).getHandle();
                args[0] = handle;
                params[0] = javax.ejb.Handle.class;
                return;
            } catch (Exception e) {
                throw new EcmaScriptException("Cannot call remove, Reason: ",e);
            }
        }

        // Each args[i] starts as the argument's own Java value and params[i] comes from the
        // procedure's i-th parameter definition, so params and args must be at least
        // arguments.length long. Scalar kinds map to primitive classes: a procedure with an
        // IntegerField and a StringField gives {int.class, String.class}, so getMethod looks for
        // foo(int, String), not foo(Integer, String).
        for (int i = 0; i < arguments.length; i++) {
            ESValue arg = arguments[i];
            args[i] = arg.toJavaObject();
            FieldDefinition fieldDef = proc.getParameter(i);
            if (fieldDef instanceof IntegerField) {
                params[i] = Integer.TYPE;
            } else if (fieldDef instanceof FloatField) {
                params[i] = Float.TYPE;
            } else if (fieldDef instanceof CharacterField) {
                params[i] = Character.TYPE;
            } else if (fieldDef instanceof NumberField) {
                params[i] = Double.TYPE;
            } else if (fieldDef instanceof BooleanField) {
                params[i] = Boolean.TYPE;
            } else if (fieldDef instanceof StringField) {
                params[i] = String.class;
            } else if (fieldDef instanceof DateField) {
                params[i] = Date.class;
            } else if (fieldDef instanceof BeanField) {
                // Bean and object parameters use the argument's exact runtime class, so a method
                // declared with a supertype parameter is not matched. A null argument has no
                // class and is looked up as Object, as a null array element is.
                params[i] = args[i] != null ? args[i].getClass() : Object.class;
            } else if (fieldDef instanceof StringArray) {
                // Array parameters require the argument to be an ArrayPrototype, else
                // ClassCastException; params[i] is the class of the built array, e.g.
                // String[].class here.
                args[i] = ((ArrayPrototype) arg).toJavaArray(String.class);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof IntegerArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Integer.TYPE);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof FloatArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Float.TYPE);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof CharacterArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Character.TYPE);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof NumberArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Double.TYPE);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof BooleanArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Boolean.TYPE);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof DateArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Date.class);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof BeanArray) {
                // Built first as Object[] only to inspect the elements.
                args[i] = ((ArrayPrototype) arg).toJavaArray(Object.class);
                // The component type is taken from the first non-null element, and the array is
                // then converted again to that typed array.
                Class type = Object.class;
                // Example: elements [null, a Foo] give type Foo.class, so the argument becomes a
                // Foo[] and the signature asks for Foo[]; an empty or all-null array stays
                // Object[].
                for (int j = 0; j < ((Object[]) args[i]).length; j++) {
                    if (((Object[]) args[i])[j] != null) {
                        type = ((Object[]) args[i])[j].getClass();
                        break;
                    }
                }
                args[i] = ((ArrayPrototype) arg).toJavaArray(type);
                params[i] = args[i].getClass();
            } else if (fieldDef instanceof ObjectField) {
                params[i] = args[i] != null ? args[i].getClass() : Object.class;
            } else if (fieldDef instanceof ObjectArray) {
                args[i] = ((ArrayPrototype) arg).toJavaArray(Object.class);
                params[i] = args[i].getClass();
            } else {
                // Any parameter definition not matched above aborts the whole conversion, naming
                // the index and the argument's Java class.
                throw new EcmaScriptException( "Parameter ("+i+")"+ arg.toJavaObject().getClass() + " of procedure " + proc.getName()+ " is not a bean");
            }
        }
    }

    /**
       Creates an ecmascript array equivalent of a java array
       @param type The type of the java array
       @param result The java array
       @exception EcmaScriptException On error
    */
    public ArrayPrototype createArrayFromJavaArray(String type, Object result)
        throws EcmaScriptException {

        // The new array uses the evaluator's object prototype as its parent.
        ObjectPrototype objectPrototype = (ObjectPrototype) evaluator.getObjectPrototype();
	FunctionPrototype functionPrototype = (FunctionPrototype) evaluator.getFunctionPrototype();
	ArrayObject.makeArrayObject(evaluator, objectPrototype, functionPrototype);
        ArrayPrototype prot = new ArrayPrototype(objectPrototype, evaluator);

        // Element kind is chosen by the end of the class name: object array names end with ';', so
        // the single-letter tests below only match primitive codes I, F, D, C, Z, J, B and S.
        if (type.endsWith("java.lang.String;")) {
            String[] tempArray = (String[])result;
            for (int i=0; i< tempArray.length;i++) {
                ESValue val = new ESString(tempArray[i]);
                prot.putProperty(i, val);
            }
        } else if (type.endsWith("I")) {
            int[] tempArray = (int[])result;
            for (int i=0; i< tempArray.length;i++) {
                ESValue val = ESNumber.valueOf(tempArray[i]);
                prot.putProperty(i, val);
            }
        } else if (type.endsWith("F")) {
            float[] tempArray = (float[])result;
            for (int i=0; i< tempArray.length;i++) {
                ESValue val = ESNumber.valueOf(tempArray[i]);
                prot.putProperty(i, val);
            }
        } else if (type.endsWith("D")) {
            double[] tempArray = (double[])result;
            for (int i=0; i< tempArray.length;i++) {
                ESValue val = ESNumber.valueOf(tempArray[i]);
                prot.putProperty(i, val);
            }
        } else if (type.endsWith("C")) {
            char[] tempArray = (char[])result;
            for (int i=0; i< tempArray.length;i++) {
                // Each char becomes a one-character string, since the script side has no char
                // type.
                ESValue val = new ESString(Character.toString(tempArray[i]));
                prot.putProperty(i, val);
            }
        } else if (type.endsWith("Z")) {
            boolean[] tempArray = (boolean[])result;
            for (int i=0; i< tempArray.length;i++) {
                ESValue val = ESBoolean.makeBoolean(tempArray[i]);
                prot.putProperty(i, val);
            }
        } else if (type.endsWith("java.util.Date;")) {
            Date[] tempArray = (Date[])result;
            for (int i=0; i< tempArray.length;i++) {
                // Dates are built through GtEvaluator.newDate.
                ESValue val = ((GtEvaluator) evaluator).newDate(tempArray[i]);
                prot.putProperty(i, val);
            }

        } else if (type.endsWith("J") || type.endsWith("B") || type.endsWith("S")) {
            // Long, byte and short arrays are read through java.lang.reflect.Array, which boxes
            // each element as a Number, then widened to double; a long above 2^53 loses precision,
            // e.g. 9007199254740993 becomes 9007199254740992.
            for (int i=0; i< java.lang.reflect.Array.getLength(result);i++) {
                ESValue val = ESNumber.valueOf(((Number) java.lang.reflect.Array.get(result, i)).doubleValue());
                prot.putProperty(i, val);
            }
        } else {
            Object[] tempArray = (Object[])result;
            for (int i=0; i< tempArray.length;i++) {
                // Null elements become ESNull; others convert by their runtime class name, so a
                // String element becomes an ESString, an inner array recurses, and an Integer
                // element becomes a wrapped Java object.
                ESValue val = (tempArray[i] == null) ? ESNull.theNull : processResultValue(tempArray[i],tempArray[i].getClass().getName());
                prot.putProperty(i, val);
            }
        }
        // Elements sit at indices 0 to length-1, in the same order as the Java array.
        return prot;
    }

}
