/*
 * Turns a script row value into the text a view displays. applyView walks the view's list columns
 * and formats each one through appendFormattedColumn and formatColumnValue. It joins the columns
 * with the 0x1C separator in tabular mode, or with a space otherwise. Columns shown as option
 * menus yield the index of the selected option instead of text. For those columns
 * processOptionList also pushes the option list to the client, and optionListsSent makes each list
 * ID go out at most once per processor instance. Option entries are rendered by a nested
 * non-tabular ViewProcessor.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ColourDefinitionReference;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinition;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinitionReference;
import com.norlabex.common.bpd.base.EnumerationValue;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ListDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.client.grasp.VIEW_OPTION_LIST_Transportable;
import com.norlabex.common.client.grasp.VIEW_OPTION_VALUE_Transportable;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.pk.bpd.grasp.GraspView;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.IViewElement;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class ViewProcessor implements IViewProcessor, IFormatContext
{
    private static final long serialVersionUID = -91393250893513845L;

    /**
     * The view whose columns drive formatting; it is also the scoping type for the list,
     * enumeration and formatter references resolved while formatting.
     */
    private ViewDefinition viewDefinition;
    private final String locale;
    /**
     * Chooses the column separator in applyView: the 0x1C control character when true, a single
     * space when false.
     */
    private final boolean isTabular;
    private final String viewName;
    /**
     * Its name locates the form's list control for "Dynamic" option lists; nested processors built
     * for option values get null here.
     */
    private final DataComponent component;
    /**
     * Read once per processor from the system properties; only used to decide whether formatted
     * values get a timestamp appended.
     */
    private boolean isAjaxOn;
    private IClientFormInstance clientFormInstance;
    private final FormPrototype formPrototype;
    private final IClient client;
    /**
     * IDs of option lists this instance has already sent, so a list shared by many rows is
     * transmitted only once; IDs are stored as autoboxed Integers.
     */
    private Set optionListsSent = new HashSet();

    /**
     * Applied last to every column string, including option-index strings; protected so a subclass
     * can supply another sanitiser.
     */
    protected IViewColumnSanitiser sanitiser = new ViewColumnSanitiser();

    /**
     * Message of the exception thrown when a "Dynamic" option-menu column's component is not a
     * list control.
     */
    public final static String SHOW_AS_OPTION_LIST_COMPONENT_TYPE = "showAsOptionList can only be used on ListBox components";

    /**
     * Standard constructor
     */
    public ViewProcessor(ViewDefinition viewDefinition, String locale, boolean isTabular, DataComponent component,
            FormPrototype formPrototype, IClient client)
    {
        this.viewDefinition = viewDefinition;
        this.locale = locale;
        this.isTabular = isTabular;
        this.formPrototype = formPrototype;
        // Cached from the form prototype; it supplies the FormID of every option list sent and the
        // form URL used in getContext.
        this.clientFormInstance = formPrototype.getClientFormInstance();
        this.client = client;
        this.viewName = GraspView.getUniqueViewname(this.viewDefinition);
        this.component = component;
        isAjaxOn = SystemProperties.getValueAsBoolean("webClient.ajax.ajaxOn");    
    }

    
    
    /**
     * rowValue must be an ESValue, or the cast throws ClassCastException. A record row
     * (RecordDefinitionPrototype) is formatted column by column against itself. Any other script
     * object contributes one property per column, looked up by the column's file name. A
     * non-object value is rendered whole with toString and has no option IDs.
     */
    public ViewElement applyView(Object rowValue) throws EcmaScriptException
    {
        StringBuilder sb = new StringBuilder();
        StringBuilder optionListIDs = new StringBuilder();

        ESValue value = (ESValue) rowValue;
        int numberColumns = viewDefinition.getNumberListColumns();
        if (value instanceof ESObject)
        {
            ESObject esObject = (ESObject) value;
            for (int i = 0; i < numberColumns; i++)
            {
                ListColumn listColumn = viewDefinition.getListColumn(i);
                // For a record row, value keeps the row itself, so every column is formatted from
                // the same record; other objects are asked for the column's property.
                if (!(esObject instanceof RecordDefinitionPrototype))
                    value = esObject.getProperty(listColumn.getFileName(), listColumn.getFileNameHash());
                if (value instanceof RecordDefinitionPrototype)
                {
                    RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) value;
                    appendFormattedColumn(rdp, listColumn, locale, sb);

                    // Option-menu columns also send their option list and record a
                    // columnIndex=listID pair for this row.
                    if (listColumn.getShowAsOptionMenu())
                    {
                        processOptionList(i, listColumn, rdp, optionListIDs);                      
                    }
                }
                else
                {
                    sb.append(value.toString()); //$NON-LOCALISED$
                }
                if (i != numberColumns - 1)
                {
                    if (isTabular)
                        sb.append('\u001C'); // Append the column separator;
                    else
                        sb.append(" ");
                }
            }
        }
        else
        {
            sb.append(value.toString());
        }
        
        // optionListIDs is empty when no column is shown as an option menu.
        return new ViewElement(sb.toString(), optionListIDs.toString());
    }

    
    /**
     * Returns, as a string, the position of value among the column's options, or "-1" when no
     * option matches or the list type is unrecognised (values stays empty). The options come from
     * the same sources processOptionList sends. For record options with a bound field, the bound
     * field's nested value is compared rather than the record itself. Example: options A, B and C
     * with bound field "code", where value equals C's code, gives "2".
     */
    protected String getOptionListSelectedIndex(ESValue value, ListColumn listColumn, RecordDefinitionPrototype rowObject) throws EcmaScriptException
    {
        int index = -1;
        
        String columnName = listColumn.getFieldName();

        List<ESValue> values = new ArrayList<ESValue>();
        String boundField = null;
        if (listColumn.getListType().equals("List Field"))
        {                    
            // rowObject is the row's record, so a "List Field" list can differ from row to row.
            ListDefinitionPrototype list = formPrototype.getOptionListFromField(listColumn, rowObject);
            boundField = listColumn.getBoundField();
            values = list.getList();
        }
        else if (listColumn.getListType().equals("Dynamic"))
        {
            GTListControl.OptionList optionList = getOptionList(columnName);
            ListDefinitionPrototype list = optionList.getList();
            values = list.getList(); 
            boundField = optionList.getBoundField();
        }
        else if (listColumn.getListType().equals("Enumeration"))
        {
            EnumerationSubtypeDefinitionReference enumerationRef = listColumn.getEnumeration();
            // The reference is scoped to this view before it is resolved, so the enumeration name
            // is looked up relative to the view.
            enumerationRef.setScopingType(viewDefinition);
            EnumerationSubtypeDefinition enumeration = enumerationRef.getEnumerationSubtypeDefinition();
            values = getOptionListValues(enumeration);                
        }        

        for (int i = 0; i < values.size(); i++)
        {
            ESValue optionValue = values.get(i);

            // Enumeration options are ESStrings and have no bound field, so they are compared
            // directly.
            if (boundField != null && boundField.length() > 0 && optionValue instanceof RecordDefinitionPrototype)
            {
                RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) optionValue;               
                optionValue = rdp.getNestedProperty(boundField); 
            }

            // The first match wins, so duplicate option values always report the lower index.
            if (optionValue != null && optionValue.equals(value))
            {
                index = i;
                break;
            }
        }

        
        return Integer.toString(index);
    }
    
    
    /**
     * Finds the form control whose name matches this processor's component and returns the option
     * list it keeps for columnName. Any control that is not a GTListControl raises an
     * EcmaScriptException with SHOW_AS_OPTION_LIST_COMPONENT_TYPE.
     */
    private GTListControl.OptionList getOptionList(String columnName) throws EcmaScriptException
    {        
        DataComponent c = component;
        GTFormControl formControl = formPrototype.formControlFromComponentName(c.getName());
        if (!(formControl instanceof GTListControl))
        {
            throw new EcmaScriptException(SHOW_AS_OPTION_LIST_COMPONENT_TYPE);
        }
        GTListControl listControl = (GTListControl) formControl;
        return listControl.getOptionList(columnName);
    }
    
    
    
    
    /**
     * For the column's list type, this gathers the option values, the view used to render them,
     * the please-select text and a numeric list ID. It then sends the list to the client and
     * appends columnIndex=ID to optionListIDs. "Dynamic" and "List Field" lists take their ID from
     * the list object's id. "Enumeration" uses the enumeration's hash code and has no view, so its
     * values are sent as plain strings.
     */
    private void processOptionList(int columnIndex, ListColumn listColumn, RecordDefinitionPrototype rowObject, StringBuilder optionListIDs) throws EcmaScriptException
    {
        int optionListId = -1;
        
        String columnName = listColumn.getFieldName();
        ViewDefinition optionListView = null; 
        String pleaseSelectText = null;
        List<ESValue> values = null; 
        
        if (listColumn.getListType().equals("Dynamic"))
        {             
            GTListControl.OptionList optionList = getOptionList(columnName);      
            ListDefinitionPrototype list = optionList.getList();
            // A named view on the option list overrides the list definition's default view; see
            // getOptionListView.
            String viewName = optionList.getViewName();
            optionListView = getOptionListView(viewName, list.getListDefinition());
            pleaseSelectText = optionList.getPleaseSelectText();
            optionListId = (int) list.getObjectId();
            values = list.getList();            
        }
        else if (listColumn.getListType().equals("List Field"))
        {
            ListDefinitionPrototype list = formPrototype.getOptionListFromField(listColumn, rowObject);            
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            ViewDefinitionReference viewRef = locale.getListView();
            // A view set on the column's locale settings takes precedence; otherwise the form's
            // default view for the list definition is used.
            if (viewRef != null)
            {
                viewRef.setScopingType(viewDefinition);
                optionListView = viewRef.getViewDefinition();
            }
            else
            {
                optionListView = formPrototype.getView(list.getListDefinition());
            }
            pleaseSelectText = locale.getPleaseSelectText();
            optionListId = (int) list.getObjectId();
            values = list.getList(); 
        }            
        else if (listColumn.getListType().equals("Enumeration"))
        {
            EnumerationSubtypeDefinitionReference enumerationRef = listColumn.getEnumeration();
            enumerationRef.setScopingType(viewDefinition);
            EnumerationSubtypeDefinition enumeration = enumerationRef.getEnumerationSubtypeDefinition();
            values = getOptionListValues(enumeration);              
            optionListId = enumeration.hashCode(); 
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            pleaseSelectText = locale.getPleaseSelectText();
        }
        else
        {
            // An unrecognised list type gets an empty list, so the check below rejects it with the
            // same error as an empty list.
            values = new ArrayList<ESValue>();
        }
        
        // An option menu with no options is treated as a view error and stops applyView for this
        // row.
        if (values.size() == 0)
        {
            throw new EcmaScriptException("Error processing view [" + viewDefinition.getLogicalUrl() + "], " + 
                        "with showAsOptionMenu column [" + columnName + "]. Option list is empty.");
        }

        // The list is sent, or skipped when already sent, before its ID is recorded for the row.
        sendOptionListTransportable(values, optionListView, pleaseSelectText, optionListId);

        appendOptionListID(columnIndex, optionListIDs, optionListId); 
    }



    /**
     * Example: option lists 42 on column 1 and 7 on column 3 accumulate as "1=42,3=7".
     */
    private void appendOptionListID(int columnIndex, StringBuilder optionListIDs, int optionListId)
    {
        if (optionListIDs.length() > 0)
        {
            optionListIDs.append(","); //$NON-LOCALISED$
        }
        optionListIDs.append(columnIndex);
        optionListIDs.append("="); //$NON-LOCALISED$
        optionListIDs.append(optionListId);                                
    }
    
    
    
    /**
     * Wraps each enumeration value in an ESString, keeping the enumeration's declared order so
     * positions match getOptionListSelectedIndex.
     */
    private List<ESValue> getOptionListValues(EnumerationSubtypeDefinition enumeration)
    {
        EnumerationValue[] enumerationValues = enumeration.getValues();
        List<ESValue>values = new ArrayList<ESValue>();        
        for (int i = 0; i < enumerationValues.length; i++)
        {
            String value = enumerationValues[i].getValue();
            values.add(new ESString(value));
        }
        
        return values;
    }
    
        
   
    /**
     * Returns without sending when optionListID is already in optionListsSent. Each option's
     * display text comes from the view when one is given, or from toString otherwise. The ID is
     * recorded only after sendToClient returns, so if sending throws, a later row tries again.
     */
    private void sendOptionListTransportable(List<ESValue> values, ViewDefinition view, String pleaseSelectText, int optionListID) throws EcmaScriptException
    {
        if (optionListsSent.contains(optionListID))
            return;
        
        VIEW_OPTION_VALUE_Transportable[] listValues = new VIEW_OPTION_VALUE_Transportable[values.size()];
        
        ViewProcessor viewProcessor = null;
        if (view != null)
        {
            // The nested processor is non-tabular with a null component, so a multi-column option
            // view is joined with spaces. Its own optionListsSent is independent of this one.
            viewProcessor = new ViewProcessor(view, this.locale, false, null, formPrototype, client);
        }   
                
        for (int i = 0; i < values.size(); i++)
        {
            ESValue value = values.get(i);
            
            VIEW_OPTION_VALUE_Transportable valueTransportable = new VIEW_OPTION_VALUE_Transportable();            
            
            if (viewProcessor != null)
            {
                IViewElement viewElement = viewProcessor.applyView(value);
                valueTransportable.Value = viewElement.getValue(); 
            }
            else
            {
                valueTransportable.Value = value.toString();
            }
            listValues[i] = valueTransportable;                
        }
        
        VIEW_OPTION_LIST_Transportable listTransportable = new VIEW_OPTION_LIST_Transportable();
        listTransportable.FormID = clientFormInstance.getFormID();
        listTransportable.OptionListID = optionListID;
        listTransportable.Values = listValues;
        // PleaseSelectText is left unset when the text is null or empty.
        if (pleaseSelectText != null && pleaseSelectText.length() > 0)
        {
            listTransportable.PleaseSelectText = pleaseSelectText;
        }
        client.sendToClient(listTransportable);
        
        optionListsSent.add(optionListID);
    }


    /**
     * Resolves the view used to display an option list.
     * @param viewName the name of the view, or null/empty to use the list's default view
     * @param listDefinition the list definition of the option list
     * @return the resolved view definition
     * @throws EcmaScriptException 
     */
    private ViewDefinition getOptionListView(String viewName, ListDefinition listDefinition) throws EcmaScriptException
    {
        ViewDefinition viewDefinition = null;
        
        if (viewName != null && viewName.length() > 0)
        {
            // A fresh reference, scoped to the form and named viewName, resolves the view; the
            // local viewDefinition shadows the field.
            ViewDefinitionReference vdr = new ViewDefinitionReference();
            vdr.setScopingType(formPrototype.getForm());               
            vdr.setName(viewName);
            viewDefinition = vdr.getViewDefinition();
            //Check for a old version of a view
            if (viewDefinition != null && viewDefinition.getDeprecated())
            {
                // A deprecated view is replaced by the type definition the IncrementalLoader
                // returns, and the reference is repointed to it.
                viewDefinition = (ViewDefinition) IncrementalLoader.loadDeprecatedTypeDefinition(viewDefinition);
                vdr.setObject(viewDefinition);
            }
        }
        else
        {
            // With no view name, the form's default view for the list definition is used.
            viewDefinition = formPrototype.getView(listDefinition);
        }
        
        return viewDefinition;
    }

    
    
    /**
     * Picks the column's locale variant matching the given locale and uses its format. With no
     * locale settings, format stays null and the default formatting in formatColumnValue applies.
     */
    private void appendFormattedColumn(RecordDefinitionPrototype rdp, ListColumn listColumn, String locale, StringBuilder sb) throws EcmaScriptException
    {
        ListColumn.Locale lcl = listColumn.getLocale();        
        Format format = null;

        if (lcl != null)
        {
            lcl = lcl.matchListColumnVariant(locale);
            format = lcl.getFormat();
        }

        String formattedString = formatColumnValue(rdp, format, listColumn);
        sb.append(formattedString);
    }
    
    
    
    /**
     * Formats and sanitises the value of a column
     * @param initialRdp the record definition prototype of the row
     * @param format the column format, or null
     * @param listColumn the list column definition
     * @return the string to display for this particular column, in view.
     * @throws EcmaScriptException
     */
    private String formatColumnValue(RecordDefinitionPrototype initialRdp, Format format, ListColumn listColumn) throws EcmaScriptException
    {
        // Produces the display string for one column of a record row.
        String formattedString = null;
        String fieldName = listColumn.getFieldName();
        int index = -1;
        boolean classField = false;
        
        RecordDefinitionPrototype rdp = initialRdp;
        String endName = null;
        
        // The dotted field name is walked one token at a time, starting from the row record.
        // Example: "customer.name" where customer holds a record leaves rdp at that record and
        // endName "name". If "customer" does not hold a record, the walk stops with endName
        // "customer" and rdp still the row. An empty field name makes nextToken throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(fieldName, "."); //$NON-LOCALISED$
        boolean moreTokens;
        do 
        {
            endName = st.nextToken();
            MonitoredProperty mp = rdp.findMonitoredProperty(endName, true);
            //If this is a class scoped field can access without "this" qualifier
            if (mp == null && rdp.getConstructor() != null) 
            {
                // The class-scoped lookup goes through the constructor, using the name's hash
                // code.
                mp = rdp.getConstructor().findMonitoredProperty(endName.hashCode(), endName, true);
            }                 
            moreTokens = st.hasMoreTokens();
            if (moreTokens)
            {
                if (mp != null && mp.getValue() instanceof RecordDefinitionPrototype)
                    rdp = ((RecordDefinitionPrototype) mp.getValue());
                else
                    moreTokens = false;
            }
        } while (moreTokens);
             
        //Auto append a timestamp only for field type 8
        boolean addTimestamp = isAjaxOn && listColumn.getFieldType() == 8;        
        
        // Option-menu columns display the selected option's index, not text. The value is read
        // from the innermost record, but the list is looked up from the original row record.
        if (listColumn.getShowAsOptionMenu())
        {
            ESValue value = rdp.getProperty(endName, endName.hashCode());
            formattedString = getOptionListSelectedIndex(value, listColumn, initialRdp);
        }
        else
        {                
            //Format
            if (format != null && format.getFormatter() != null)
            {
                // The formatter reference is resolved in this view's scope before the format is
                // applied.
                Locator.getInstance().resolveReference(format.getFormatter(), viewDefinition);
                
                if (rdp != null)
                {
                    formattedString = rdp.applyFormat(format, endName, this, addTimestamp);
                }
                
            }
            else
            {
                // Without a formatter, the variable is formatted by name using this processor's
                // locale, and this processor is passed as the format context.
                formattedString = rdp.getFormattedVariable(endName, locale, this, addTimestamp);
            }
            
            // Name-based formatting returned null, so the field is located by position instead.
            // The view's list definition record types are searched in order, instance fields
            // before class fields, and the search stops at the first match. The comparison uses
            // the whole dotted field name. When nothing matches, index stays -1 and classField
            // stays false.
            if (formattedString == null)
            {
                if (viewDefinition != null)
                {
                    ListDefinitionReference ldr = viewDefinition.getListDefinitionReference();
                    if (ldr != null)
                    {
                        ListDefinition list = ldr.getListDefinition();
                        for (int i = 0; i < list.getNumberRecordTypes() && index == -1; i++)
                        {
                            RecordDefinitionReference recordRef = list.getRecordType(i); 
                            RecordDefinition.InstanceFields iFields = recordRef.getRecordDefinition().getInstanceFields();
                            if (iFields != null)
                            {
                                for (int j = 0; j < iFields.getNumberFields(); j++)
                                {
                                    //TODO: If the same field is included twice will end up returning wrong value
                                    if (iFields.getField(j).getName().equals(fieldName))
                                    {
                                        index = j;
                                        break;
                                    }
                                }
                            }
                            if (index == -1)
                            {
                                RecordDefinition.ClassFields cFields = recordRef.getRecordDefinition().getClassFields();
                                if (cFields != null)
                                {
                                    for (int j = 0; j < cFields.getNumberFields(); j++)
                                    {
                                        //TODO: If the same field is included twice will end up returning wrong value
                                        if (cFields.getField(j).getName().equals(fieldName))
                                        {
                                            index = j;
                                            classField = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (format != null && format.getFormatter() != null)
                {
                    Locator.getInstance().resolveReference(format.getFormatter(), viewDefinition);
                    
                    if (rdp != null)
                    {
                        formattedString = rdp.applyFormat(format, index, classField, this, addTimestamp);
                    }
                }
                else
                {
                    formattedString = rdp.getFormattedVariable(index, locale, classField, this, addTimestamp);
                }
            }
                   
            // Colour columns treat the formatted text as a colour name and replace it with the
            // value ColourResolver returns for it.
            if (listColumn.getColour() || listColumn.getFgColour())
            {
                ColourDefinitionReference cdr = new ColourDefinitionReference();
                cdr.setName(formattedString);
                formattedString = ColourResolver.get(cdr);              
            }
        }
        // Sanitising runs on both option-index and formatted text, with the column passed so it
        // can apply column-specific rules.
        formattedString = sanitiser.sanitiseString(formattedString, listColumn);
        
        return formattedString;
    }


    /**
     * @see com.norlabex.pk.ecmas.common.IViewProcessor#getViewName()
     */
    public String getViewName()
    {
        return viewName;
    }
    
    public ViewDefinition getViewDefinition()
    {
        return viewDefinition;
    }
        
    /**
     * @see com.norlabex.pk.ecmas.common.IFormatContext#getContext()
     */
    public String getContext()
    {
        // Example: a form with logical URL U and view name V gives "Form:U:View:V".
        return "Form:" + clientFormInstance.getKernelInstance().getTypeDefinition().getLogicalUrl()
                + ":View:" + getViewName();
    }
}
