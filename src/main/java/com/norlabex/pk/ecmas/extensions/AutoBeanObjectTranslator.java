/*
 * Converts values between Java and script for auto-bean types. From Java, primitives are tried
 * first through the parent's getPrimitiveType. Arrays are wrapped in ESArrayWrapper, and other
 * objects are looked up by class name in the current business process. Auto beans are built
 * through their session constructor's doConstruct, non-auto beans use the parent's handling, and
 * anything left unresolved is wrapped in a plain ESWrapper. Towards Java, auto-bean and array
 * wrappers are unwrapped directly, script arrays become typed Java arrays, and the rest goes to
 * the parent.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESArrayWrapper;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class AutoBeanObjectTranslator extends ObjectTranslator {

    @Override
    protected ESValue handleJavaBean(Evaluator evaluator, Object javaObject, Class parameter) {
        Object result = null;
        try {
            if (parameter.isArray()) {
                result = new ESArrayWrapper(javaObject, evaluator);
            }
            else {
                result = handleJavaObject(evaluator, javaObject, parameter); 
            }
        }
        catch (EcmaScriptException ese) {
            ShipsLog.out.asError(ese);
        }
        
        return (ESValue) result;
    }
    
    private ESValue handleJavaObject(Evaluator evaluator, Object javaObject, Class parameter) throws EcmaScriptException {
        String beanName = parameter.getName();
        // The registry key is the fully qualified class name. A non-JavaBeanObject result, null
        // included, logs a warning and returns null.
        TypeDefinition bean = BusinessProcess.getBusinessProcess().findBeanObject(beanName);
        
        ESValue returnValue = null;
        
        if(bean instanceof JavaBeanObject) {
            JavaBeanObject javaBeanObject = (JavaBeanObject)bean;
            
            if(!javaBeanObject.getAutoBean()) {
                returnValue = super.handleJavaBean(evaluator, javaObject, parameter);
            } else {
                // Assumes the evaluator is a GtEvaluator and that the session type registered for
                // an auto bean is an AutoBeanObjectConstructor; otherwise the cast throws.
                AutoBeanObjectConstructor constructor = (AutoBeanObjectConstructor) ((GtEvaluator)evaluator).lookupSessionType(bean);
                returnValue = createObject(constructor, beanName, javaObject);
            }
        } else {
            ShipsLog.out.asWarning("Could not find bean object : " + beanName);
        }
        return returnValue;
    }
    
    private JavaBeanObjectPrototype createObject(AutoBeanObjectConstructor constructor, String beanName, Object javaObject) throws EcmaScriptException {
        JavaBeanObjectPrototype autoBeanPrototype = null;
        
        // With no constructor registered in this session, only a debug message is logged and null
        // is returned, so the caller falls back to a plain wrapper.
        if(constructor != null) {
            autoBeanPrototype = constructor.doConstruct(javaObject);
        }
        else {
            ShipsLog.out.asDebug("Could not find bean object constructor for bean : " + beanName);
        }
        return autoBeanPrototype;
    }
    
    public Object toJavaObject(Class parameter, ESValue value) {
        // Auto-bean and array wrappers already hold a Java object, so they are unwrapped directly
        // whatever the requested type.
        if (value instanceof AutoBeanObjectPrototype || (Object) value instanceof ESArrayWrapper) {
            return value.toJavaObject();
        }
        // Applies only when an array is requested and the value is a script array. The component
        // type picks the element type, so a String[] target asks for String elements.
        if (parameter.isArray() && value instanceof ArrayPrototype) {
            
            try {
                return ((ArrayPrototype) value).toJavaArray(parameter.getComponentType());
            }
            catch (EcmaScriptException e) {
                // No evaluator is passed into this method, so a new GtEvaluator is created just to
                // build the script exception.
                IEcmascriptInterpreter interpreter = null;
                interpreter = new GtEvaluator(false);
                throw ExceptionService.createException("Exception", "Exception occurred converting array", interpreter, e);
            }
        }
        return super.toJavaObject(parameter, value);
    }
    
    public ESValue toJavaScriptValue(Evaluator evaluator, Object javaObject) {
        // A null from getPrimitiveType means the value is not a primitive, so bean handling is
        // tried next using the object's runtime class.
        ESValue object = super.getPrimitiveType(evaluator, javaObject);
        if (object == null ) {
            Class parameter = null;
            if(javaObject != null)
                parameter = javaObject.getClass();
            object = handleJavaBean(evaluator, javaObject, parameter);
            
            if(object == null) {
                //could not find a autobean object or it is not autobean 
                //so just wrap the object
                object = new ESWrapper(javaObject, evaluator);
            }
        }
        
        return object;
    }
}
