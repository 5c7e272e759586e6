/*
 * Script-facing list control that adds per-column option lists and selection handling on top of
 * GTListViewControl. A script call to bindOptionMenu is caught in callInstanceBuiltInMethod, and
 * every other call goes to the superclass. bindOptionList validates the arguments and stores them
 * as an OptionList keyed by column name. It then links the option list to the list bound to this
 * control's form field. Selection events clear the selected list and pass it to the event's
 * performListSelection.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.SelectableControl;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.HashMap;
import java.util.Map;

public class GTListControl extends GTListViewControl implements SelectableControl
{
    private static final long serialVersionUID = 478377947012631472L;
    
    private static final String BIND_OPTION_LIST_SIGNATURE = "bindOptionList() expects the following arguments - String columnName, ListDefinition optionList, String viewName (optional), String boundField (optional), String pleaseSelectText (optional)";

    /**
     * Keyed by column name. Binding the same column again replaces its earlier OptionList, and a
     * lookup for an unbound column returns null.
     */
    Map<String, OptionList> optionListMap = new HashMap<String, OptionList>();
    
    
    /**********************
    * Constructors
    **********************/  
    public GTListControl(FormPrototype fPrototype, int componentId)
    {
    	super(fPrototype, componentId);
    }
    
    public void onSelectionEvent( IClientInterfaceEvent event, ESValue value ) throws EcmaScriptException
    {
        onSelectionEventImpl(event, value);
    }
    
    /**
     * Acts only when the value is a ListDefinitionPrototype and ignores anything else. The
     * existing selection is cleared before performListSelection runs. The event must be a
     * GraspEvent or the cast fails.
     */
    protected static void onSelectionEventImpl(IClientInterfaceEvent event, ESValue view) throws EcmaScriptException
    {
        if(view instanceof ListDefinitionPrototype)
        {
            ListDefinitionPrototype list = (ListDefinitionPrototype)view;            
            
            list.deselectAll(true);
            
            ((GraspEvent)event).performListSelection(list);
        }        
    }
    
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
    {
        ESValue retval = ESNull.theNull;

        // The hash is compared before the string. Only bindOptionMenu is handled here, and it
        // returns null to the script.
        if (hash == ListBox.esIMbindOptionMenuHash && functionName.equals("bindOptionMenu")){
            // A null array or fewer than two arguments throws; the optional trailing arguments are
            // checked in bindOptionList.
            if(arguments == null || arguments.length < 2)
            {
                throw new EcmaScriptException(BIND_OPTION_LIST_SIGNATURE);
            }
            
            bindOptionList(arguments);
        }else{
            retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
        }

        return retval;
    }

    /**
     * The first two arguments are required: a string column name and a ListDefinitionPrototype.
     * Either one of the wrong type throws BIND_OPTION_LIST_SIGNATURE before anything is stored.
     */
    protected void bindOptionList(ESValue[] arguments) throws EcmaScriptException
    {            
        if(arguments[0].isStringValue())
        {
            String columnName = arguments[0].toString();
            
            if(arguments[1] instanceof ListDefinitionPrototype)
            {   
                ListDefinitionPrototype optionList = (ListDefinitionPrototype)arguments[1];
                String viewName = null, boundField = null, pleaseSelectText = null;
                
                // Optional arguments are positional and used only when they are strings; a
                // non-string counts as absent. For example, ("status", list, 5, "code") gives
                // viewName null and boundField "code".
                if(arguments.length > 2 && arguments[2].isStringValue())
                    viewName = arguments[2].toString();
                
                if(arguments.length > 3 && arguments[3].isStringValue())
                    boundField = arguments[3].toString();
                
                if(arguments.length > 4 && arguments[4].isStringValue())
                    pleaseSelectText = arguments[4].toString();
                
                OptionList optionListWrapper = new OptionList(optionList, viewName, boundField, pleaseSelectText);
                
                optionListMap.put(columnName, optionListWrapper);
                
                addModificationListener(optionList);
            }
            else
            {
                throw new EcmaScriptException(BIND_OPTION_LIST_SIGNATURE);
            }
        }
        else
        {
            throw new EcmaScriptException(BIND_OPTION_LIST_SIGNATURE);
        }
    }
    
    /**
     * Looks up this control's ListBox by componentId and the record field it is bound to. The
     * bound list is added as a listener on the option list only when that field holds a
     * ListDefinitionPrototype; otherwise nothing is linked and no error is raised.
     */
    private void addModificationListener(ListDefinitionPrototype optionList)
    {
        ListBox listBox = (ListBox)this.formPrototype.getFormItem(componentId);    
        FormPrototype.RecordFieldReference fieldRef = this.formPrototype.getBoundFields(listBox);
        
        if(fieldRef != null && fieldRef.getData() != null)
        {
            ESValue boundValue = fieldRef.getData().getValue();
            
            if (boundValue instanceof ListDefinitionPrototype) 
            {
                ListDefinitionPrototype list = (ListDefinitionPrototype) boundValue;

                optionList.addModificationListener(list);
            }
        }
    }
    
    /**
     * Returns null for a column that was never bound.
     */
    public OptionList getOptionList(String columnName)
    {
        return optionListMap.get(columnName); 
    }
    
    /**
     * Immutable record of one bindOptionMenu call. Its optional parts are null when the script
     * left them out or passed a non-string.
     */
    class OptionList
    {
        private final ListDefinitionPrototype list;
        private final String viewName;
        private final String boundField;
        private final String pleaseSelectText;
        
        public OptionList(ListDefinitionPrototype list, String viewName, String boundField, String pleaseSelectText)
        {
            this.list = list;
            this.viewName = viewName;
            this.boundField = boundField;
            this.pleaseSelectText = pleaseSelectText;
        }

        public ListDefinitionPrototype getList()
        {
            return list;
        }

        public String getViewName()
        {
            return viewName;
        }
        
        public String getBoundField()
        {
            return boundField;
        }

        public String getPleaseSelectText()
        {
            return pleaseSelectText;
        }
    }
}
