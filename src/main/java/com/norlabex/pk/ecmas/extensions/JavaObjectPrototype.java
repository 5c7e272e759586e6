package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JavaObject;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Wraps a Java object to give it an ECMAScript 'flavour'
 */
class JavaObjectPrototype
    extends ObjectDefinitionPrototype
    implements IEcmascriptObject
{
    private static final long serialVersionUID = 3200157122500349262L;

    /**
     * Null until loadJavaObject or setJavaObject succeeds. callJavaProcedure returns null while
     * this or javaClass is null.
     */
    Object javaObject = null;
    Class javaClass = null;
    JavaObjectTranslator translator = null;
    /**
       Constructor used to create an instance of an JavaObject only at the time that it is needed to avoid having to create a in initial large
       hierarchy
       @param constructor The constructor creating this object
       @param prototype The super object
       @param evaluator The controlling Evaluator
       @param arguments the construction parameters
       @exception EcmaScriptException Catchall for problems creating the object
    */
    public JavaObjectPrototype(
        JavaObjectConstructor constructor,
        ESObject prototype,
        Evaluator evaluator,
        ESValue[] arguments)
        throws EcmaScriptException {
        super(constructor, prototype, evaluator, arguments);
        // The translator must exist before loadJavaObject runs, because building constructor
        // arguments goes through it.
        this.translator = new JavaObjectTranslator(getEvaluator());
        // The type definition comes from the constructor, through getTypeDefinition, so the
        // superclass must be set up first.
        loadJavaObject(getJavaObject(), arguments);

    }

    /**
       Constructor used by constructors of inherited type
       @param prototype The super object
       @param evaluator The controlling Evaluator
       @param objdef The JavaObject
       @param arguments the construction parameters
       @exception EcmaScriptException Catchall for problems creating the object
    */
    public JavaObjectPrototype(
        ESObject prototype,
        Evaluator evaluator,
        JavaObject objdef,
        ESValue[] arguments)
        throws EcmaScriptException {
        // Subtype constructors pass the JavaObject definition in directly rather than reading it
        // from the type definition.
        super(prototype, evaluator);
        this.translator = new JavaObjectTranslator(getEvaluator());
        loadJavaObject(objdef, arguments);
    }

    /**
       This method creates an instance of the JavaObject that is represented by this javaobject stub
       @param javaObject The JavaObject referred to
       @param arguments The construction parameters
       @exception EcmaScriptException Catchall for problems creating the object
    */
    private void loadJavaObject(JavaObject javaObject, ESValue[] arguments)
        throws EcmaScriptException {
        Constructor javaConstructor = null;

        if (javaObject.getClassName() != null) {
            try {
                this.javaClass = Class.forName(javaObject.getClassName());
                if (javaClass != null) {
                    if (arguments != null && arguments.length != 0) {
                        Procedure odConstructor = javaObject.getConstructionProcedure();
                        Object[] args = new Object[arguments.length];
                        Class[] parameters = new Class[arguments.length];
                        translator.processParameters(odConstructor, arguments, parameters, args);
                        // The lookup needs an exact signature match on the types from
                        // processParameters. For example, an IntegerField parameter matches only
                        // an int constructor parameter, not Integer.
                        javaConstructor = javaClass.getConstructor(parameters);
                        this.javaObject = javaConstructor.newInstance(args);
                    }
                    else {
                        this.javaObject = javaClass.newInstance();
                    }
                }
            } catch (IllegalAccessException e1) {
		ShipsLog.out.asError("The constuctor of " + javaObject.getName() + " might not be public");
		ShipsLog.out.asError(e1.toString());
		throw new EcmaScriptException("Exception during construction of JavaObject [" + javaObject.getName() + "] className [" + javaObject.getClassName() + "]",e1);
            } catch (Exception e) {
                	ShipsLog.out.asError(e);
                    throw new EcmaScriptException("Exception during construction of JavaObject [" + javaObject.getName() + "] className [" + javaObject.getClassName() + "]",e);
            }
        }
    }

    /**
       Returns the JavaObject
       @return the JavaObject
    */
    protected final JavaObject getJavaObject() {
        return (JavaObject) getTypeDefinition();
    }

    public Object toJavaObject() {
        return this.javaObject;
    }

    /**
     * obj must be non-null, since its runtime class becomes javaClass.
     */
    public void setJavaObject(Object obj) {
        this.javaObject = obj;
        this.javaClass = obj.getClass();
    }

    /**
       Puts the property in the object
       @param propertyName The name of the property
       @param propertyValue The value to associate with the name
       @param hash The hashcode of the property
       @exception EcmaScriptException Catchall for problems setting property
    */
    public void putProperty(String propertyName, ESValue propertyValue, int hash)
        throws EcmaScriptException {

        super.putProperty(propertyName, propertyValue, hash);
        try {
            java.lang.reflect.Field field = javaClass.getField(propertyName);
            if (field != null) {
                field.set(this.javaObject, propertyValue.toJavaObject());
            }
        } catch (NoSuchFieldException e) {
            throw new EcmaScriptException(e.toString());
        } catch (IllegalAccessException e1) {
            throw new EcmaScriptException(e1.toString());
        }
    }

    private ESValue processResult(
        Object result,
        java.lang.reflect.Method meth)
        throws EcmaScriptException {
        // Method.invoke boxes primitive results, so an "int" return arrives as an Integer for
        // processResultValue. A void method gives null.
        String returnType = meth.getReturnType().getName();
        if (!returnType.equals("void")) {
            return translator.processResultValue(result, returnType);
        }
        return null;
    }

    /**
       Sets the fields in the prototype from the bean
       @param javaObject that the stub is referring to
       @exception EcmaScriptException Catchall for problems updating prototype
    */
    public void setPrototypeFromObject(Object javaObject)
        throws EcmaScriptException {
        try {

            JavaObject returnObj = getJavaObject();
            RecordDefinition.InstanceFields iFields = returnObj.getInstanceFields();

            if (iFields != null) {
                int numberFields = iFields.getNumberFields();
                for (int i = 0; i < numberFields; i++) {
                    java.lang.reflect.Field fld = null;
                    String fieldName = null;
                    try {
                        fieldName = iFields.getField(i).getName();
                        fld = javaObject.getClass().getField(fieldName);
                    } catch (NoSuchFieldException e) {
                        throw new EcmaScriptException(e.toString());
                    }

                    String valType = fld.getType().getName();
                    Object value = fld.get(javaObject);
                    ESValue val = translator.processResultValue(value, valType);
                    setInstanceVariableValue(i, val);
                }
            }
        } catch (IllegalAccessException e1) {
            throw new EcmaScriptException(e1.toString());
        }
    }

    ESValue callJavaProcedure(Procedure proc, ESValue[] arguments)
        throws EcmaScriptException {

        java.lang.reflect.Method meth = null;
        String fullMethodName = proc.getName();

        // Argument conversion happens before the null check, so conversion errors surface even
        // when there is no wrapped instance.
        Object[] args = new Object[arguments.length];
        Class[] parameters = new Class[arguments.length];
        translator.processParameters(proc, arguments, parameters, args);
        try {
            if ((javaClass == null) || (javaObject == null))
                return null;
            meth = javaClass.getMethod(fullMethodName, parameters);
            Object result = meth.invoke(javaObject, args);
	    // The method may have changed the object's fields, so the ECMAScript instance variables
	    // are copied back from it before the result is returned.
	    setPrototypeFromObject(javaObject);
            return processResult(result, meth);
        } catch (NoSuchMethodException e) {
            throw new EcmaScriptException(e.toString());
        } catch (IllegalAccessException e1) {
	    ShipsLog.out.asError("The method " +fullMethodName+ " is not public");
            throw new EcmaScriptException(e1.toString());
        } catch (InvocationTargetException e2) {
                throw new EcmaScriptException(e2.toString());
        }
    }

    /**
       Freeze method, throws an exception because JavaObjects cannot be frozen
       @exception TypeError Always thrown because object cannot be frozen
    */
    public void freeze() throws TypeError {
        // Always throws; a wrapped Java object never enters the frozen state.
        ExceptionService.throwCannotBeFrozen();
    }
}
