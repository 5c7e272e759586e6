/*
 * Provides the GTConnectionData constructor object to scripts, registered under that name. Its
 * only additions are six read-only constant properties, each returning a new script string equal
 * to its own name. For example, GTConnectionData.INBOUND_TEXTCHAT gives "INBOUND_TEXTCHAT". Every
 * other property lookup goes to GTBuiltInConstructor.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTConnectionData;
import com.norlabex.pk.ecmas.extensions.GTBuiltInConstructor;

public class GTConnectionDataConstructor extends GTBuiltInConstructor
{

	private static final long serialVersionUID = -4464495005378588466L;

	protected GTConnectionDataConstructor(
			ESObject functionPrototype, Evaluator evaluator) 
	{
		super(functionPrototype, evaluator, "GTConnectionData" , 0) ;
	}
	
	/**
	 * The ObjectPrototype given here becomes the function prototype of the new constructor.
	 */
	public static GTConnectionDataConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op )
    {
        return new GTConnectionDataConstructor(op, evaluator);
    }
	
	/**
	 * Compares the hash first and then uses equals, so only the exact class name reported by
	 * GTConnectionData matches.
	 */
	public static boolean matchesTypename(String typename, int typenameHash)
    {
		 return GTConnectionData.getESClassname().hashCode() == typenameHash &&
		 GTConnectionData.getESClassname().equals(typename) ;
    }
	
	@Override
	public ESValue getPropertyIfAvailable(String propertyName, int propertyHash)
	throws EcmaScriptException
	{
	 // Each branch tests the precomputed hash before the name text. The hash constants must equal
	 // String.hashCode of these names, or the branch can never match.
	 if(propertyHash == GTConnectionData.esCFINBOUND_TELEPHONEHash &&
	  propertyName.equals("INBOUND_TELEPHONE"))
	 {
	  return new ESString("INBOUND_TELEPHONE");
	 }
	 else if(propertyHash == GTConnectionData.esCFOUTBOUND_TELEPHONEHash &&
	   propertyName.equals("OUTBOUND_TELEPHONE"))
	 {
	  return new ESString("OUTBOUND_TELEPHONE");
	 }
	 else if( propertyHash == GTConnectionData.esCFOUTBOUND_TEXTCHATHash &&
		  propertyName.equals( "OUTBOUND_TEXTCHAT" ) )
	 {
	  return new ESString( "OUTBOUND_TEXTCHAT" );
	 }
	 else if( propertyHash == GTConnectionData.esCFINBOUND_TEXTCHATHash &&
		     propertyName.equals( "INBOUND_TEXTCHAT" ) )
	 {
	  return new ESString( "INBOUND_TEXTCHAT" );
	 }
	 else if( propertyHash == GTConnectionData.esCFINBOUND_DIALLERHash &&
		     propertyName.equals("INBOUND_DIALLER") )
	 {
	  return new ESString("INBOUND_DIALLER");
	 }
	 else if( propertyHash == GTConnectionData.esCFOUTBOUND_DIALLERHash &&
		     propertyName.equals("OUTBOUND_DIALLER") )
	 {
	  return new ESString("OUTBOUND_DIALLER");
	 }
	 else
	 {
	        return super.getPropertyIfAvailable(propertyName, propertyHash);
	 }
	}

}
