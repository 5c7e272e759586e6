/*
 * Represents one permission as a script object that carries its system name and a display name
 * resolved for the current locale. The display name comes from a translation looked up by the
 * permission's key. When no translation exists, it falls back to the permission's own locale
 * display name. The locale is the client's, or the deployment default when no client is attached.
 * Scripts call getName and getDisplayName, and any other method name goes to the parent. Equality
 * and hashing use only the name, which lets GTPermissionMapImplementation match separately built
 * prototypes for the same permission.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.GTPermission;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.translation.IStringTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.pk.ecmas.common.IClient;

public class GTPermissionPrototype extends ObjectDefinitionPrototype 
{
	
	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;

	public GTPermissionPrototype(GTPermissionConstructor ctor, ESObject prototype, Evaluator evaluator) throws EcmaScriptException
	{
		super(ctor, prototype, evaluator);
	}

	 
	public GTPermissionPrototype(ESObject prototype, Evaluator evaluator) 
	{
		super(prototype, evaluator);
	}
		
	
	public GTPermissionPrototype(GTPermissionConstructor ctor, ESObject prototype, Evaluator evaluator, GTPermission permission)  throws EcmaScriptException
	{
		this(ctor, prototype,evaluator);
		
		// The name is set before the display-name lookup; equals and hashCode depend on it.
		setName(permission.getName());
		
		final String locale = getCurrentLocale();

		// The locale can be null when there is no client and no deployment descriptor, and it is
		// passed on as is.
		final IStringTranslation translation = TranslationUtils.getStringTranslation(permission.getTranslationKey(), locale, null);

		final String displayName = translation != null ? translation.getStringValue() : permission.getGTPermissionLocale().getDisplayName();

		setDisplayName(displayName);
	}	
	

	public void setName(String fieldType) 
	{
      name= fieldType;
	}

	public String getName() 
	{
		return name;
	}
	
	
	public void setDisplayName(String fieldType) 
	{
      displayName= fieldType;
	}

	public String getDisplayName() 
	{
		return displayName;
	}

	/**
	 * Client call of GTField instance methods absent property prefix 
	 */
	protected ESValue callGTFieldInstanceMethod(String functionName, int hash, ESValue[] arguments)
	{
		// The hash is checked first, then the exact name; a null return tells
		// callInstanceBuiltInMethod to delegate to the parent.
		if(GTPermission.esIMgetNameHash == hash && functionName.equals("getName"))
		{
             return new ESString(name);
		}
		else if (GTPermission.esIMgetDisplayNameHash == hash && functionName.equals("getDisplayName"))
		{
			return new ESString(displayName);
		}

		return null;
	}
 	
	/**
	 * Override the Object callInstanceMethod( ) to delegate to the callGTFieldInstanceMethod( )
	 */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retval = callGTFieldInstanceMethod(functionName, hash, arguments);

		if(retval == null)
		{
			retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);											
		}

		return retval;														
	}

	/**
	 *	Returns the current client side locale, or the deployment's default locale when there is no client. 
	 */
	private String getCurrentLocale()
	{
        String newLocale = null;
        
        final IClient client = this.getGtEvaluator().getClientInterface();
                
        if (client != null)
        {
            newLocale = client.getCurrentLocale();
        }
        else
        {
		    // Without a client the locale falls back to the deployment descriptor's default; with
		    // neither, null is returned.
		    final KernelDeploymentDescriptor kdd = BusinessProcess.getBusinessProcess().getKernelDeploymentDescriptor();
			if (kdd != null)
			{
				newLocale = kdd.getDefaultLocale();
			}		    
        }
        
        return newLocale;
	}


	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;

		if (obj instanceof GTPermissionPrototype)
		{
			final GTPermissionPrototype other = (GTPermissionPrototype) obj;
			// Only the name decides equality, so two prototypes built from permissions with the
			// same name are equal even if their display names differ.
			retval = this.name.equals(other.name);
		}

		return retval;
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same name that equals compares, which keeps the two consistent for hash-set
		// lookups in the permission map.
		return this.name.hashCode();
	}
 
	@Override
	public Object toJavaObject()
	{
				// Returns the prototype itself, so Java-side code receives this object and not a
				// converted value.
				return this;
	}


}
