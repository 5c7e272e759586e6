/*
 * Holds one auto-bean Java object on the script side and exposes its public fields as script
 * properties by reflection. Its constructors build the type-level prototype, a new instance from
 * script arguments, or a wrapper around an existing Java object that is stored with setBean.
 * loadBean creates the bean through AutoBeanUtil.construct, but not for enum classes. Field access
 * follows the constructor's static lookup but reads and writes against the wrapped object, and two
 * instances are equal only when they wrap the same Java object.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.lang.reflect.Field;

public class AutoBeanObjectPrototype extends JavaBeanObjectPrototype {
    private static final long serialVersionUID = 769199020568644690L;
    private final static ObjectTranslator objectTranslator = new AutoBeanObjectTranslator();
    
    /**
     * Used by AutoBeanObjectConstructor.initializeConstructor to build the type's shared
     * prototype.
     */
    public AutoBeanObjectPrototype(ObjectPrototype objectPrototype, Evaluator evaluator, JavaBeanObject objdef) {
        super(objectPrototype, evaluator, objdef);
    }

    /**
     * Used by the constructor's createPrototype when a script creates an instance with arguments.
     */
    public AutoBeanObjectPrototype(AutoBeanObjectConstructor constructor, 
            ESObject prototype, Evaluator evaluator, ESValue[] arguments) 
            throws EcmaScriptException {
        super(constructor, prototype, evaluator, arguments);
    }

    /**
     * Used by doConstruct. The constructor's own definition is passed up, then the given object is
     * stored as the bean.
     */
    public AutoBeanObjectPrototype(Evaluator evaluator, Object javaObject, AutoBeanObjectConstructor constructor, ESObject prototype) 
    throws EcmaScriptException {
        super(constructor, prototype, evaluator, constructor.jbobj);
        setBean(javaObject);
    }
    /**
     * Builds the bean from the definition this prototype already holds, using the script
     * arguments.
     */
    protected void constructBean(ESValue[] arguments) {
        JavaBeanObject objdef = getJavaBeanObj();
        loadBean(objdef, arguments);
    }
    
    protected void loadBean(JavaBeanObject javaBeanObject, ESValue[] arguments) {
        Class beanClass = javaBeanObject.getJbod().getBeanClass();
        try {

            // Enum classes are not instantiated, so this method sets no bean for them.
            if (beanClass.isEnum()) {
                // enum types are not instantiated
            }
            else {
                setBean(new AutoBeanUtil().construct(beanClass, arguments));
            }
        }
        catch (EcmaScriptException e) {
            // A failed construction is raised as a script exception that names the bean class and
            // keeps the cause.
            throw ExceptionService.createException("EcmaScriptException", 
                "Error trying to create " + beanClass.getName(), getGtEvaluator(), e);            
        }
    }
    
    /**
     * The lookup mirrors the constructor's static-field lookup, but Field.get and Field.set act on
     * the wrapped bean. Public static fields match too, because getFields includes them. A null
     * return means no public field has that exact name.
     */
    protected AbstractProperty findInstanceProperty(String propertyName, int hash) throws EcmaScriptException {
        try {
            Field[] fields = _bean_class.getFields();
            for (final Field field : fields) {
                if (field.getName().equals(propertyName)) {
                    final Field fieldFound = field;
                    return new AbstractProperty() {
                        public ESValue getValue() throws EcmaScriptException {
                            ESValue fieldValue = null;
                            try {
                                // Reads the field from the wrapped bean and converts the value
                                // with the auto-bean translator.
                                fieldValue = getObjectTranslator().toJavaScriptValue(getEvaluator(), fieldFound.get(toJavaObject()));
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
                                // Stores the raw Java form of the script value, so a wrong type
                                // fails in Field.set.
                                fieldFound.set(toJavaObject(), value.toJavaObject());
                            }
                            catch (IllegalArgumentException e) {
                                // Used when the IllegalArgumentException carries no message.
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
            throw new EcmaScriptException(e1.getMessage(), e1);
        }

        return null;
    }
    
    protected void updatePrototypeField(String functionName, ESValue[] arguments) throws EcmaScriptException {
    }
    public ObjectTranslator getObjectTranslator() {
        return objectTranslator;
    }
    /**
     * Uses reference identity (==) rather than equals(), so two prototypes wrapping equal but
     * distinct beans compare unequal. Any non-auto-bean value is unequal.
     */
    @Override
    public boolean equalsSameType(ESValue v2) throws EcmaScriptException {
        if(v2 instanceof AutoBeanObjectPrototype) return toJavaObject() == v2.toJavaObject();
        else return false;
    }
    
    /**
     * Prefers the definition's logical URL and falls back to the wrapped object's class name. If
     * both are missing, the text is "Object[null]".
     */
    @Override
    public String toString() {
        String typeName = getObjdef().getLogicalUrl();
        if(typeName == null) {
            Object theObject = this.toJavaObject();
            if(theObject != null) typeName = theObject.getClass().getName();
        }
        return "Object["+typeName+"]";
    }
}
