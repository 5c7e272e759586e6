/*
 * Presents one dictionary table to scripts as an object whose properties are the table's fields.
 * Property reads and writes upper-case the name and look it up in the field map, so "id" and "Id"
 * both reach field "ID". A name found in the map is read or written through its dictionary item.
 * Any other name falls back to an ordinary object property.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Map;

/** 
 * Wrapper class for a table, which itself is a map of fields. 
 */
public class GtTable extends ESObject 
{
	private static final long serialVersionUID = 3144632948948196767L;
	
	/**
	 * Maps upper-case field names to dictionary items. The map passed in is kept as is, not
	 * copied.
	 */
	private Map m_fields;
	
	public GtTable(Evaluator evaluator, Map fieldList)
	{
		super(null, evaluator);
		
		m_fields = fieldList;
	}

   public  ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
    {
       ESValue value;
	    IDictionaryItem item = (IDictionaryItem)m_fields.get(propertyName.toUpperCase());
	    if (item == null)
	    {
	       value = super.getPropertyIfAvailable(propertyName,hash);
	    }
	    else
	    {
	        try 
	        {
                // The item converts its own value using the evaluator, treated as an
                // IEcmascriptInterpreter. A TplException is rethrown as a script error that names
                // the property and keeps the cause.
                value = (item.getValueAsESValue(((IEcmascriptInterpreter) getEvaluator())));
            }
	        catch (TplException e) 
	        {
                throw new EcmaScriptException("Could not get value for property "+propertyName, e);
            }
        }
        
        return value;
    }
   
   public void putProperty(String propertyName, ESValue propertyValue, int hash)
        throws EcmaScriptException
   {
       IDictionaryItem item;
       item = (IDictionaryItem)m_fields.get(propertyName.toUpperCase());
       if (item == null)
       {
           super.putProperty(propertyName, propertyValue, hash);
       }
       else
       {
           try 
           {
               item.setValue(propertyValue);
           }
           catch (TplException e)
           {
               // Only the original message text is carried over, not the TplException itself.
               throw new EcmaScriptException("Could not set value of "+propertyName+": "+e.getMessage());
           }
       }
   }

	public void freeze() throws TypeError {
        // Freezing is always refused, as for GtDictionary.
        ExceptionService.throwCannotBeFrozen();
		}
}
