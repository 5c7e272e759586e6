/*
 * Exposes a Java bean class that is marked as an auto bean to the script interpreter, giving
 * script code access to its public static fields and static methods by reflection.
 * initializeConstructor builds a prototype for the type and pairs it with a new constructor.
 * createPrototype and doConstruct then make instances, either from script arguments or by wrapping
 * an existing Java object. Static property reads go through findStaticField, which returns a
 * property object bound to the matching Field. Static calls go through findMethod and then
 * callStaticBeanMethod, which invokes through the master prototype with a null target.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AutoBeanObjectConstructor extends JavaBeanObjectConstructor {
    private static final long serialVersionUID = -6676770713794151527L;
    
    /**
     * A single static translator is shared by every constructor of this class and is handed out by
     * getObjectTranslator, so static field values are converted with auto-bean rules rather than
     * the parent's.
     */
    private final static ObjectTranslator objectTranslator = new AutoBeanObjectTranslator();
    protected AutoBeanObjectConstructor(ESObject functionPrototype, Evaluator evaluator,
            BeanObjectPrototype userPrototype, JavaBeanObject objectDefinition) {
        super(functionPrototype, evaluator, userPrototype, objectDefinition);
    }

    /**
     * The casts assume the evaluator returns FESI's concrete ObjectPrototype and
     * FunctionPrototype; any other type fails with ClassCastException. The prototype built here on
     * top of the object prototype is the one handed to the new constructor.
     */
    public static TypeDefinitionConstructor initializeConstructor(JavaBeanObject objdef, Evaluator evaluator) {
        ObjectPrototype objectPrototype = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype functionPrototype = (FunctionPrototype) evaluator.getFunctionPrototype();
        AutoBeanObjectPrototype userPrototype;
        userPrototype = new AutoBeanObjectPrototype(objectPrototype, evaluator, objdef);
        return new AutoBeanObjectConstructor(functionPrototype, evaluator, userPrototype, objdef);
    }
    /**
     * Script construction arguments are forwarded unchanged to the instance prototype's
     * constructor.
     */
    protected ObjectDefinitionPrototype createPrototype(ESValue[] arguments, ESObject prototype) throws EcmaScriptException {
        return new AutoBeanObjectPrototype(this, prototype, getEvaluator(), arguments);
    }
    
    /**
     * Wraps a Java object that already exists instead of building a new bean; the translator calls
     * this when it turns Java values into script values.
     */
    public JavaBeanObjectPrototype doConstruct(Object javaObject) throws EcmaScriptException {
        return new AutoBeanObjectPrototype(this.getEvaluator(), javaObject, this, getPrototype());
    }
    
    /**
     * "class" is checked before any field, so it always yields the read-only Class wrapper. After
     * that, the public fields from getFields, inherited ones included, are matched by exact,
     * case-sensitive name, and the first match wins. A null return means no such field, which lets
     * the caller fall back.
     */
    protected AbstractProperty findStaticField(String propertyName) throws EcmaScriptException {
        try {
            if (propertyName.equals("class"))
                return createUnmodifiableClassProperty();
            
            Field[] fields = _bean_class.getFields();
            for (final Field field : fields) {
                if (field.getName().equals(propertyName)) {
                    final Field fieldFound = field;
                    return new AbstractProperty() {
                        public ESValue getValue() throws EcmaScriptException {
                            ESValue fieldValue = null;
                            try {
                                // Field.get with a null target reads the static value, and the
                                // result goes through the auto-bean translator before it reaches
                                // script code.
                                fieldValue = getObjectTranslator().toJavaScriptValue(getEvaluator(), fieldFound.get(null));
                            }
                            catch (IllegalArgumentException e) {
                                throw new EcmaScriptException(
                                    "Could not get [" + propertyName + "] from object type [ " + toJavaObject().getClass() + 
                                    "] :" + e.getMessage());
                            }
                            catch (IllegalAccessException e) {
                                throw new EcmaScriptException(
                                    "Could not get [" + propertyName + "] from object type [ " + toJavaObject().getClass() + 
                                    "] :" + e.getMessage());
                            }
                            return fieldValue;
                        }
                        public void setValue(ESValue value) throws EcmaScriptException {
                            try {
                                // The script value's raw Java form is stored with no translator
                                // conversion, so a type mismatch surfaces as an
                                // IllegalArgumentException from Field.set.
                                fieldFound.set(null, value.toJavaObject());
                            }
                            catch (IllegalArgumentException e) {
                                // IllegalArgumentException may carry no message, so "Incorrect
                                // type" is the fallback text.
                                String message = "Incorrect type";
                                if(e.getMessage()!=null) message = e.getMessage();
                                throw new EcmaScriptException(
                                    "Could not set [" + propertyName + "] on object type [ " + toJavaObject().getClass() + 
                                    "] :" + message);
                            }
                            catch (IllegalAccessException e) {
                                throw new EcmaScriptException(
                                    "Could not set [" + propertyName + "] on object type [ " + toJavaObject().getClass() + 
                                    "] :" + e.getMessage());
                            }
                        }
                    };
                }
            }
            
        }
        catch (SecurityException e1) {
            // A SecurityException raised while listing fields is rethrown as a script exception
            // that keeps it as the cause.
            throw new EcmaScriptException(e1.getMessage(), e1);
        }
        return null;
    }
    
    /**
     * Reads give a wrapper around the bean's Class object, and every write throws, so scripts can
     * inspect the class but never replace it.
     */
    private AbstractProperty createUnmodifiableClassProperty() {
        return new AbstractProperty() {
            public void setValue(ESValue value) throws EcmaScriptException {
                throw new EcmaScriptException(
                    "Cannot alter class property on autobean type [" +_bean_class.getName() + "]");
            }
            public ESValue getValue() throws EcmaScriptException {
                return new ESWrapper(_bean_class, getEvaluator());
            }
        };        
    }

    /**
     * Overload choice is left to AutoBeanUtil.getMethod, which gets the script arguments. A lookup
     * error and a null result are both raised as NoSuchMethodException script errors, and the null
     * case names the bean's class.
     */
    Method findMethod(String functionName, ESValue[] arguments, boolean ignoreCase) {
        ICallable method;
        try {
            method = new AutoBeanUtil().getMethod(functionName,_bean_class,arguments);
        } 
        catch (EcmaScriptException e) {
            throw ExceptionService.createException("NoSuchMethodException", e.getMessage(), 
                getGtEvaluator(), e);
        }
        
        if (method == null) {
            String classname = jbobj.getJbod().getClassName();
            throw ExceptionService.createException("NoSuchMethodException", 
                "Could not find method " + functionName + " for " + classname,
                getGtEvaluator(), null);            
        }
        return method.getMethod();
    }

    public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        ESValue retval = null;
        // The null check guards what method.getMethod() returns, because findMethod already throws
        // when no method is found.
        Method proc = findMethod(functionName, arguments, false);
        if (proc != null) 
            retval = callStaticBeanMethod(proc, arguments);
        return retval;
    }

    private ESValue callStaticBeanMethod(Method method, ESValue[] arguments) throws EcmaScriptException {
        // The cast assumes the master prototype is an AutoBeanObjectPrototype, and passing a null
        // target makes the reflective call static.
        AutoBeanObjectPrototype autoBeanPrototype = (AutoBeanObjectPrototype) getMasterPrototype();
        return autoBeanPrototype.invokeBeanMethod(null, method, method.getName(), arguments);
    }
    /**
     * Overridden so that inherited conversion code also uses the shared auto-bean translator.
     */
    @Override
    protected ObjectTranslator getObjectTranslator() {
        return objectTranslator;
    }    
}
