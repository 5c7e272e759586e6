package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientViewType;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * <p>Object definition of ViewDefinitionObject</p>
 * @see ESObject
 */
class ViewDefinitionObject extends ESObject {
	private static final long serialVersionUID = -9057248097432400897L;
	private ViewDefinition viewDefinition;
    private IClientViewType clientViewType;

    
    
	public IClientViewType getClientViewType() {
        return clientViewType;
    }

    /**
     * <p>Object constructor protected</p>
     * @param                     prototype The prototype of this object
     * @param                     evaluator The evaluator that created this object
     * @param                     viewDefinition The view definition for this object
     * @throws  EcmaScriptException if the view cannot be sent to the client
     * @see    ESObject#ESObject(ESObject, Evaluator)
     */
    protected ViewDefinitionObject(ESObject prototype, Evaluator evaluator, ViewDefinition viewDefinition) throws EcmaScriptException {
        // The evaluator must implement IEcmascriptInterpreter. With no client interface,
        // clientViewType stays null.
        super(prototype, evaluator);
        this.viewDefinition = viewDefinition;
        IEcmascriptInterpreter gte = (IEcmascriptInterpreter)evaluator;
        IClient client = gte.getClientInterface();
        if(client != null){
            try {
                clientViewType = client.newViewType(viewDefinition);
            } catch(ClientCommunicationException e) {
                // A communication failure aborts construction, so no view object exists without
                // its client view type when a client is present.
                throw new EcmaScriptException("Error sending view to client", e);
            }
        }
    }

    /**
     * <p>TypeDefinition method for creating the Constructor passing the objdef as argument</p>
     * @param  objdef The ViewDefinition of the view
     * @param  evaluator The evaluator that will instantiate the view
     */
    //The constructor for a view definition is the view definition itself !
    public static ViewDefinitionObject initializeConstructor(ViewDefinition objdef, Evaluator evaluator) throws EcmaScriptException {
        // The evaluator's object prototype is the prototype, and the view definition acts as its
        // own constructor.
        return new ViewDefinitionObject(evaluator.getObjectPrototype(), evaluator, objdef);
    }
    
    /**
     * <p>Returns the class name of this object</p>
     * @return       <b>String</b> The class name of the object
     * @see          ESObject#getESClassName()     
     */
    public String getESClassName() {
        return "ViewDefinition";
    }

    /**
     *
     * @return the string that represents the type of this object
     */
    public String getTypeofString() {
        // Reported as "function" because this object serves as the constructor for its views.
        return "function";
    }
	
	/**
	 * <p>Returns the structure of the ViewDefinition object as a string</p>
	 * @return      <b>String</b> A string structure of the definition
 	 * @see         java.lang.Object#toString()
	 */
	public String toString() {
		// A null view definition renders as <ViewDefinition:Undefined>.
		String name = "Undefined";
		if(this.viewDefinition != null)
			name = this.viewDefinition.getName();
		return "<" + this.getESClassName()+":"+name + ">";
	}

    public void freeze() throws TypeError {
        ExceptionService.throwCannotBeFrozen();
    }

}
