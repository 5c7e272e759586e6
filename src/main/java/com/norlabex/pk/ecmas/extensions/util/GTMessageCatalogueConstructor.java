package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.MessageCatalogue;
import com.norlabex.common.translation.MessageCatalogueUtil;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

/**
 * Constructor for the message catalogue type. Its only own static is getMessage; every other
 * static call goes to the superclass.
 */
public class GTMessageCatalogueConstructor extends ObjectDefinitionConstructor {
    private static final long serialVersionUID = -2223972243034240606L;

    /**
     * Initialization from the pre-defined data definition constructor
     * 
     * @param functionPrototype
     * @param prototype
     * @param evaluator
     */
    protected GTMessageCatalogueConstructor(final ESObject functionPrototype, final ESObject prototype, final Evaluator evaluator) {
            // In this form no MessageCatalogue is attached.
            super(functionPrototype, evaluator, prototype, null);
    }

    /**
     * Initialization of the type definition constructor from the class definition.
     * 
     * @param td
     * @param eval
     */
    protected GTMessageCatalogueConstructor(final MessageCatalogue td, final Evaluator eval) {
            // This form carries the catalogue that getMessage reads through getTypeDefinition.
            super(null, eval, null, td);
    }

    /**
     * Constructs a message catalog
     * 
     */
    @Override
    public ESObject doConstruct(final ESObject thisObject, final ESValue[] arguments, final ESObject prototype) throws EcmaScriptException {
            // Construction always yields null; no catalogue object is created here.
            return null;
    }

    /**
     * Initialize from the pre-defined definition
     * 
     * @param evaluator
     * @param op
     * @return
     */
    public static GTMessageCatalogueConstructor initializeConstructor(final Evaluator evaluator, final ObjectPrototype op) {
            // op becomes the function prototype and the object prototype is null.
            return new GTMessageCatalogueConstructor(op, null, evaluator);
    }

    /**
     * Initialize from the MessageCatalogue class definition
     * 
     * @param td
     * @param eval
     * @return
     */
    public static TypeDefinitionConstructor initializeConstructor(final MessageCatalogue td, final Evaluator eval) {
            return new GTMessageCatalogueConstructor(td, eval);
    }

    /**
     * 
     * @param name
     * @param nameHash
     * @return true if this is a message catalogue object
     */
    public static boolean matchesTypename(final String name, final int nameHash) {
            // The cheap hash comparison runs before the string comparison.
            return (MessageCatalogue.getESClassname().hashCode() == nameHash && MessageCatalogue.getESClassname().equals(name));
    }

    /**
     * Calls the static function
     * 
     */
    @Override
    public ESValue callStaticBuiltInMethod(final Evaluator evaluator, final ESObject target, final String functionName, final int hash,
                    final ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
            // A null result means the name is not getMessage, so the call falls through to the
            // superclass.
            ESValue retVal = doGetMessageCall(functionName, hash, arguments);
            if (retVal == null)
                    return super.callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
            else
                    return retVal;
    }

    /**
     * Calls the static function
     * 
     */
    @Override
    public ESValue callStaticBuiltInMethodInScope(final Evaluator evaluator, final ScopeChain previousScope, final ESObject thisObject, final String functionName,
                    final int hash, final ESValue[] arguments) throws EcmaScriptException {
            ESValue retVal = doGetMessageCall(functionName, hash, arguments);
            if (retVal == null)
                    return super.callStaticBuiltInMethodInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
            else
                    return retVal;
    }

    /**
     * Actual built-in method call
     * 
     * @param functionName
     * @param hash
     * @param arguments
     * @return the result, or null if the function is not handled here
     * @throws EcmaScriptException
     */
    private ESValue doGetMessageCall(final String functionName, final int hash, final ESValue[] arguments) throws EcmaScriptException {
            ESValue retval = ESUndefined.theUndefined;

            if (hash == MessageCatalogue.esCMgetMessageHash && functionName.equals("getMessage")) {
                    retval = getMessage(arguments);
                    return retval;
            }
            // Null is the "not handled here" signal. It is distinct from the undefined that
            // getMessage may return.
            return null;
    }

    /**
     * This function returns translated message catalogue strings for the current locale of the client.
     * 
     * @param arguments Message key followed by replacement values
     * 
     * @return The translated message
     * 
     * @throws EcmaScriptException
     */
    private ESValue getMessage(ESValue[] arguments) throws EcmaScriptException {

        // A null array counts as zero arguments. The message key is always required.
        int argc = (arguments == null) ? 0 : arguments.length;
        if (argc == 0) {
                throw new EcmaScriptException("Wrong number of arguments");
        }

        // the first parameter is the message key
        final String key = arguments[0].toString();
        // the current locale
        String locale = null;

        // The locale stays null when there is no evaluator or client.
        if (getEvaluator() != null) {
            IClient client = ((GtEvaluator) getEvaluator()).getClientInterface();
            if (client != null) {
                    locale = client.getCurrentLocale();
            }
        }
        
        // other arguments are the format arguments
        Object[] objects = null;
        // The format arguments are passed as the ESValue objects themselves, not converted. For
        // example, getMessage("k", 1, "a") gives an array of length 2 holding the two ESValues.
        if (argc > 1) {
                objects = new Object[argc - 1];
                System.arraycopy(arguments, 1, objects, 0, argc - 1);
        }
        
        // Only set when built from a MessageCatalogue definition.
        MessageCatalogue messageCatalogue = (MessageCatalogue) this.getTypeDefinition();
        
        String message =  MessageCatalogueUtil.getMessage(messageCatalogue, key, locale, objects);
        // A null message becomes undefined rather than an empty string.
        if (message != null) 
            return new ESString(message);
        
        return ESUndefined.theUndefined;
    }
 
}
