/*
 * Script object for a common query. Every property assignment is stored on the object as usual. If
 * the property name matches one of the definition's query fields, the value is converted by that
 * field's type and recorded in a CommonQueryHolder created for the definition's table. Callers
 * read the collected values through getCommonQueryHolder after the script has set its properties.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.CommonQueryDefinition;
import com.norlabex.common.bpd.base.QueryField;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.workflow.commonQuery.CommonQueryHolder;
import com.norlabex.common.workflow.commonQuery.QueryFieldValue;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class CommonQueryDefinitionPrototype extends TypeDefinitionPrototype
{
    private static final long serialVersionUID = 3348165732045832380L;
    /**
     * Built once per prototype and only added to, so assigning the same property twice adds two
     * values; nothing here removes entries.
     */
    private CommonQueryHolder commonQueryHolder;
    private CommonQueryDefinition commonQueryDefinition;

    public CommonQueryDefinitionPrototype(CommonQueryDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator, CommonQueryDefinition cqDef)
    {
        super(constructor, prototype, evaluator);
        commonQueryDefinition = cqDef;
        
        commonQueryHolder = new CommonQueryHolder(commonQueryDefinition.getTableName());
    }
    
    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException
    {
        // Storing first means the property stays readable from script even when no query field
        // matches.
        super.putProperty(propertyName, propertyValue, hash);
        
        int numOfQFields = commonQueryDefinition.getNumberQueryFields();
        boolean matchFound = false;
        
        for(int i = 0; i < numOfQFields; i++)
        {
            QueryField queryField = commonQueryDefinition.getQueryField(i);
            
            // Matching ignores case, so a property "custname" matches field "CustName". The loop
            // does not stop at the first match, so each field with that name adds its own value.
            if(queryField.getFieldName().toLowerCase().equals(propertyName.toLowerCase()))
            {
                int type = queryField.getType();                
                Object qfObject = null;
                
                // 0 = string, 1 = date/time, 2 = number
                switch(type)
                {
                    case 0 : 
                        qfObject = propertyValue.toString();
                        break;
                    case 1 : 
                        qfObject = propertyValue.toJavaObject();
                        break;
                    case 2 : 
                        // Integer conversion truncates, so assigning 3.7 stores Long 3.
                        qfObject = new Long((long)propertyValue.toInteger());
                        break;
                }                
                
                // The value is keyed by the field's column name rather than the property name. A
                // type other than 0, 1 or 2 still adds an entry, with a null value.
                QueryFieldValue qfv = new QueryFieldValue(queryField.getColumnName(), type, qfObject);                
                commonQueryHolder.addQueryFieldValue(qfv);
                
                matchFound = true;
            }            
        }
        
        if(!matchFound)
        {
            // An unmatched name only logs a warning; the assignment itself has already succeeded.
            ShipsLog.out.asWarning("Property specified did not match a Query Field within the CommonQuery!");
        }                
    }
    
    public CommonQueryHolder getCommonQueryHolder()
    {
        return commonQueryHolder;
    }
    
    public void freeze() throws TypeError
    {
        // Replaces the inherited freeze with ExceptionService.throwCannotBeFrozen; nothing here
        // freezes the object.
        ExceptionService.throwCannotBeFrozen();
    }
}
