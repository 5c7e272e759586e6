/*
 * Lets scripts run by the FESI interpreter configure the single ListColumn this prototype object
 * holds. Script calls arrive through doIndirectCall, which matches the function name by both
 * string equality and a hash constant on ListColumn, checks for exactly one argument, and passes
 * it to a protected setter. Each setter checks the argument's script type, converts it, and writes
 * it onto the column itself or onto the column's Locale, throwing an EcmaScriptException with the
 * matching signature message on a wrong type. Every setter mutates the same shared instance, so
 * later calls overwrite earlier ones, and Java code reads the result with getListColumn.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BackgroundColour;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinitionReference;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.FormatDefinitionReference;
import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.bpd.base.ViewDefinitionReference;

/**
 * Each instance owns one ListColumn, created in the constructor and replaced only if
 * initialiseListColumnn is called again.
 */
public class GTListColumnPrototype extends GTBuiltInPrototype
{
	private static final long serialVersionUID = -8177315029690656125L;

    /**
     * Each message is used both for a wrong argument count in doIndirectCall and for a wrong
     * argument type in the matching setter, so a script gets the same text for either mistake.
     */
    protected static final String SET_ALIGNMENT_SIGNATURE = "setAlignment() requires 1 String parameter"; 
    protected static final String SET_FIELD_NAME_SIGNATURE = "setFieldName() requires 1 String parameter";
    protected static final String SET_LABEL_SIGNATURE = "setLabel() requires 1 String parameter";
    protected static final String SET_WIDTH_SIGNATURE = "setWidth() requires 1 Integer parameter";
    protected static final String SET_BACKGROUND_COLOUR_SIGNATURE = "setBackgroundColour() requires 1 String parameter";
    protected static final String SET_EDITABLE_SIGNATURE = "setEditable() requires 1 Boolean parameter";
    protected static final String SET_FORMATTER_SIGNATURE = "setFormatter() requires 1 String parameter";
    protected static final String SET_FORMAT_PARAMETER_SIGNATURE = "setFormatParameter() requires 1 String parameter";
    protected static final String SET_HIDDEN_SIGNATURE = "setHidden() requires 1 Boolean parameter";
    protected static final String SET_RENDER_AS_SIGNATURE = "setRenderAs() requires 1 String parameter";
    protected static final String SET_RENDERING_COMPONENT_SIGNATURE = "setRenderingComponent() requires 1 String parameter";
    protected static final String SET_TYPE_SIGNATURE = "setType() requires 1 String parameter";
    protected static final String SET_LIST_TYPE_SIGNATURE = "setListType() requires 1 String parameter, either 'Dynamic', 'List View', or 'List Field'";
    protected static final String SET_LIST_FIELD_SIGNATURE = "setListField() requires 1 String parameter";
    protected static final String SET_LIST_VIEW_SIGNATURE = "setListView() requires 1 String parameter";
    protected static final String SET_BOUND_FIELD_SIGNATURE = "setBoundField() requires 1 String parameter";
    protected static final String SET_PLEASE_SELECT_TEXT_SIGNATURE = "setPleaseSelectText() requires 1 String parameter";
    protected static final String SET_ENUMERATION_SIGNATURE = "setEnumeration() requires 1 String parameter";
    protected static final String SET_SHOWHTMLCONTENT_SIGNATURE = "setShowHtmlContent() requires 1 Integer parameter";

    
    /**
     * The column under construction. It is set by initialiseListColumnn and changed in place by
     * every setter, and it is not null once the constructor has finished.
     */
    private ListColumn listColumn;

    /**
     * super runs first and the column is created second, so the column exists before any script
     * can reach doIndirectCall.
     */
    public GTListColumnPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
        initialiseListColumnn();
    }

    /**
     * Besides creating the column, attaches a Locale to it; Locale is an inner class of
     * ListColumn, hence column.new Locale(). This happens before the locale-scoped setters (label,
     * width, background, format, list view, please-select text) fetch it through
     * getListColumnLocale.
     */
    protected void initialiseListColumnn()
    {
        listColumn = new ListColumn();
        ListColumn column = listColumn;
        listColumn.setLocale(column.new Locale());
    }


    /**
     * Dispatch point for script calls on this object. A name that matches no branch falls through
     * without error and still returns undefined, and matched setters also return undefined, so no
     * call here yields a value. Each branch needs both the exact name and a hashCode equal to its
     * ListColumn constant, otherwise the call is ignored rather than rejected. Arity is checked
     * before the setter runs, so setWidth() or setWidth(1, 2) throws SET_WIDTH_SIGNATURE and
     * leaves the column unchanged.
     */
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
        throws EcmaScriptException, NoSuchMethodException
    {
        ESValue retVal = ESUndefined.theUndefined;

        // Computed once and compared with the per-method constant in every branch below.
        int functionHash = functionName.hashCode();

        if(functionName.equals("setFieldName") && functionHash == ListColumn.esIMsetFieldNameHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_FIELD_NAME_SIGNATURE);
            }
            setFieldName(arguments[0]);
        } else if(functionName.equals("setLabel") && functionHash == ListColumn.esIMsetLabelHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_LABEL_SIGNATURE);
            }
            setLabel(arguments[0]);
        } else if(functionName.equals("setWidth") && functionHash == ListColumn.esIMsetWidthHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_WIDTH_SIGNATURE);
            }
            setWidth(arguments[0]);
        } else if(functionName.equals("setAlignment") && functionHash == ListColumn.esIMsetAlignmentHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_ALIGNMENT_SIGNATURE);
            }
            setAlignment(arguments[0]);
        } else if(functionName.equals("setBackgroundColour") && functionHash == ListColumn.esIMsetBackgroundColourHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_BACKGROUND_COLOUR_SIGNATURE);
            }
            setBackgroundColour(arguments[0]);
        } else if(functionName.equals("setEditable") && functionHash == ListColumn.esIMsetEditableHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_EDITABLE_SIGNATURE);
            }
            setEditable(arguments[0]);
        } else if(functionName.equals("setFormatter") && functionHash == ListColumn.esIMsetFormatterHash){
            if (arguments.length != 1){
                throw new EcmaScriptException(GTListColumnPrototype.SET_FORMATTER_SIGNATURE);
            }
            setFormatter(arguments[0]);
        } else if(functionName.equals("setFormatParameter") && functionHash == ListColumn.esIMsetFormatParameterHash){
            if (arguments.length != 1){
                throw new EcmaScriptException(GTListColumnPrototype.SET_FORMAT_PARAMETER_SIGNATURE);
            }
            setFormatParameter(arguments[0]);
        } else if(functionName.equals("setHidden") && functionHash == ListColumn.esIMsetHiddenHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_HIDDEN_SIGNATURE);
            }
            setHidden(arguments[0]);
        } else if(functionName.equals("setRenderAs") && functionHash == ListColumn.esIMsetRenderAsHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_RENDER_AS_SIGNATURE);
            }
            setRenderAs(arguments[0]);
        } else if(functionName.equals("setRenderingComponent") && functionHash == ListColumn.esIMsetRenderingComponentHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_RENDERING_COMPONENT_SIGNATURE);
            }
            setRenderingComponent(arguments[0]);
        } else if(functionName.equals("setType") && functionHash == ListColumn.esIMsetTypeHash) {
	    if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_TYPE_SIGNATURE);
            }
            setType(arguments[0]);
        } else if(functionName.equals("setListType") && functionHash == ListColumn.esIMsetListTypeHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_TYPE_SIGNATURE);
            }
            setListType(arguments[0]);
        } else if(functionName.equals("setListField") && functionHash == ListColumn.esIMsetListFieldHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_FIELD_SIGNATURE);
            }
            setListField(arguments[0]);
        } else if(functionName.equals("setListView") && functionHash == ListColumn.esIMsetListViewHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_VIEW_SIGNATURE);
            }
            setListView(arguments[0]);
        } else if(functionName.equals("setBoundField") && functionHash == ListColumn.esIMsetBoundFieldHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_BOUND_FIELD_SIGNATURE);
            }
            setBoundField(arguments[0]);
        } else if(functionName.equals("setPleaseSelectText") && functionHash == ListColumn.esIMsetPleaseSelectTextHash) {
            if(arguments.length != 1) {
                throw new EcmaScriptException(GTListColumnPrototype.SET_PLEASE_SELECT_TEXT_SIGNATURE);
            }
            setPleaseSelectText(arguments[0]);
        } else if(functionName.equals("setEnumeration") && functionHash == ListColumn.esIMsetEnumerationHash) {
            if(arguments.length != 1)
            {
                throw new EcmaScriptException(GTListColumnPrototype.SET_ENUMERATION_SIGNATURE);
            }
            setEnumeration(arguments[0]);
        } else if(functionName.equals("setShowHtmlContent") && functionHash == ListColumn.esIMsetShowHtmlContentHash) {
            if(arguments.length != 1)
            {
                throw new EcmaScriptException(GTListColumnPrototype.SET_SHOWHTMLCONTENT_SIGNATURE);
            }
            setShowHtmlContent(arguments[0]);
        }
        
        return retVal;
    }

    
    /* ******************************************************************************
     * Prototype methods implementations
     * ******************************************************************************/

    protected void setFieldName(ESValue fieldName)
        throws EcmaScriptException
    {
        // The field name is stored on the column itself, not on the locale. Only a script string
        // passes, so a number such as 7 is rejected rather than converted to "7".
        if(fieldName.isStringValue()){
            listColumn.setFieldName(fieldName.toString());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_FIELD_NAME_SIGNATURE);
        }
    }

    
    protected void setLabel(ESValue label)
        throws EcmaScriptException
    {
        // The label is locale-scoped, unlike the field name, so it is written through the column's
        // Locale.
        if(label.isStringValue()){
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            locale.setLabel(label.toString());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_LABEL_SIGNATURE);
        }
    }
    
    protected void setWidth(ESValue width)
	throws EcmaScriptException
    {
	// Requires isIntegerValue, so a numeric string such as "120" is rejected. An accepted value is
	// narrowed with toInt32 and stored on the locale, not on the column.
	if (width.isIntegerValue()) {			
	    ListColumn.Locale locale = listColumn.getListColumnLocale();
	    locale.setWidth(width.toInt32());
	} else {
	    throw new EcmaScriptException(GTListColumnPrototype.SET_WIDTH_SIGNATURE);
	}
    }

    /**
     * Encodes three alignments in two flags and always writes both, so at most one is true.
     * "centreAlign" gives centre=true, right=false and "rightAlign" gives false, true. "leftAlign"
     * and any other string, such as "middle", give false, false, so an unknown name means left
     * alignment instead of an error.
     */
    protected void setAlignment(ESValue alignment)
        throws EcmaScriptException
    {
        if(alignment.isStringValue()){
            String alignmentStr = alignment.toString();
            if(alignmentStr.equals("leftAlign")){
                listColumn.setCentreAlign(false);
                listColumn.setRightAlign(false);
            } else if(alignmentStr.equals("centreAlign")){
                listColumn.setCentreAlign(true);
                listColumn.setRightAlign(false);
            } else if(alignmentStr.equals("rightAlign")){
                listColumn.setCentreAlign(false);
                listColumn.setRightAlign(true);
            } else {
                //default
                listColumn.setCentreAlign(false);
                listColumn.setRightAlign(false);
            }
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_ALIGNMENT_SIGNATURE);
        }
    }

    /**
     * Builds a new BackgroundColour on each call, carrying only the given name, and replaces
     * whatever background the locale already had. The name is not checked here.
     */
    protected void setBackgroundColour(ESValue colour)
        throws EcmaScriptException
    {
	if(colour.isStringValue()){
            String colourStr = colour.toString();
            BackgroundColour bgColour = new BackgroundColour();
            bgColour.setName(colourStr);
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            locale.setBackground(bgColour);
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_BACKGROUND_COLOUR_SIGNATURE);
        }
    }

    /**
     * Only a script boolean passes. Values such as 1 or "true" are rejected with the signature
     * message rather than coerced.
     */
    protected void setEditable(ESValue editable)
        throws EcmaScriptException
    {
        if(editable.isBooleanValue()){
            listColumn.setEditable(editable.booleanValue());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_EDITABLE_SIGNATURE);
        }
    }
    
    /**
     * The Format is created lazily on the locale and shared with setFormatParameter, so the two
     * can be called in either order and still end up on one Format. Calling setFormatter again
     * replaces only the formatter reference and keeps any parameter already set.
     */
    protected void setFormatter(ESValue formatter)
    throws EcmaScriptException
    {
        if (formatter.isStringValue()){
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            Format format = locale.getFormat();
            // On first use the locale has no Format, so one is created and attached before the
            // formatter reference is written into it.
            if (format == null){
                format = new Format();
                locale.setFormat(format);
            }
            FormatDefinitionReference formatRef = new FormatDefinitionReference();
            formatRef.setName(formatter.toString());
            format.setFormatter(formatRef);
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_FORMATTER_SIGNATURE);
        }
    }
    
    /**
     * Counterpart of setFormatter that uses the same lazily created Format. The parameter is
     * stored as raw text and is not checked against the chosen formatter.
     */
    protected void setFormatParameter(ESValue formatParameter)
            throws EcmaScriptException
        {
            if (formatParameter.isStringValue()){
                ListColumn.Locale locale = listColumn.getListColumnLocale();
                Format format = locale.getFormat();
                if (format == null){
                    format = new Format();
                    locale.setFormat(format);
                }
                format.setFormatParameter(formatParameter.toString());
            }else{
                throw new EcmaScriptException(GTListColumnPrototype.SET_FORMAT_PARAMETER_SIGNATURE);
            }
        }

    /**
     * Same boolean-only rule as setEditable, applied to the column's hidden flag.
     */
    protected void setHidden(ESValue hidden)
        throws EcmaScriptException
    {
        if(hidden.isBooleanValue()){
            listColumn.setHidden(hidden.booleanValue());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_HIDDEN_SIGNATURE);
        }
    }

    /**
     * Two flags are written on every call: "colour" gives colour=true, fgColour=false and
     * "fgColour" gives false, true. Any other string, such as "plain", clears both, so the two
     * flags are never set together.
     */
    protected void setRenderAs(ESValue renderAs)
        throws EcmaScriptException
    {
        if(renderAs.isStringValue()){
            String renderAsStr = renderAs.toString();
            if(renderAsStr.equals("colour")){
                listColumn.setColour(true);
                listColumn.setFgColour(false);
            }else if(renderAsStr.equals("fgColour")){
                listColumn.setColour(false);
                listColumn.setFgColour(true);
            }else {
                //default
                listColumn.setColour(false);
                listColumn.setFgColour(false);
            }
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_RENDER_AS_SIGNATURE);
        }
    }

    /**
     * Selects at most one of four rendering flags, and every branch writes all four. "showAsLabel"
     * and any unrecognised string clear all four, so label rendering is the state with no flag
     * set. For example, "showAsImage" leaves only the image flag true.
     */
    protected void setRenderingComponent(ESValue renderingComponent)
        throws EcmaScriptException
    {
        if(renderingComponent.isStringValue()){
            String renderingComponentStr = renderingComponent.toString();
            if(renderingComponentStr.equals("showAsLabel")){
                listColumn.setShowAsButton(false);
                listColumn.setShowAsCheckBox(false);
                listColumn.setShowAsImage(false);
                listColumn.setShowAsOptionMenu(false);
            }else if(renderingComponentStr.equals("showAsButton")){
                listColumn.setShowAsButton(true);
                listColumn.setShowAsCheckBox(false);
                listColumn.setShowAsImage(false);
                listColumn.setShowAsOptionMenu(false);
            }else if(renderingComponentStr.equals("showAsCheckBox")){
                listColumn.setShowAsButton(false);
                listColumn.setShowAsCheckBox(true);
                listColumn.setShowAsImage(false);
                listColumn.setShowAsOptionMenu(false);
            }else if(renderingComponentStr.equals("showAsImage")){
                listColumn.setShowAsButton(false);
                listColumn.setShowAsCheckBox(false);
                listColumn.setShowAsImage(true);
                listColumn.setShowAsOptionMenu(false);
            }else if(renderingComponentStr.equals("showAsOptionMenu")){
                listColumn.setShowAsButton(false);
                listColumn.setShowAsCheckBox(false);
                listColumn.setShowAsImage(false);
                listColumn.setShowAsOptionMenu(true);
            }else {
                //default
                listColumn.setShowAsButton(false);
                listColumn.setShowAsCheckBox(false);
                listColumn.setShowAsImage(false);
                listColumn.setShowAsOptionMenu(false);
            }
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_RENDERING_COMPONENT_SIGNATURE);
        }
    }

    /**
     * ListColumn.convertEnumForFieldType maps the string to the column's integer field type. What
     * an unrecognised name maps to is decided there, not here.
     */
    protected void setType(ESValue type)
        throws EcmaScriptException
    {
	if(type.isStringValue()){
            String typeStr = type.toString();
	    int fieldType = ListColumn.convertEnumForFieldType(typeStr);
	    listColumn.setFieldType(fieldType);
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_TYPE_SIGNATURE);
        }
    }

    /**
     * Only "Dynamic", "List Field" and "Enumeration" are stored. Any other string throws
     * SET_LIST_TYPE_SIGNATURE, and so does a non-string.
     */
    protected void setListType(ESValue listType)
        throws EcmaScriptException
    {
        if(listType.isStringValue()){
            String listTypeStr = listType.toString();
            // The comparison is case-sensitive and the string is stored exactly as given, so
            // "dynamic" in lower case throws instead of being normalised.
            if (listTypeStr.equals("Dynamic") || listTypeStr.equals("List Field") || listTypeStr.equals("Enumeration"))
            {           
                listColumn.setListType(listTypeStr);
            }else{
                throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_TYPE_SIGNATURE);
            }
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_TYPE_SIGNATURE);
        }
    }

    /**
     * The list field is stored on the column, whereas the list view from setListView goes on the
     * locale.
     */
    protected void setListField(ESValue listField)
        throws EcmaScriptException
    {
        if(listField.isStringValue()){
            listColumn.setListField(listField.toString());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_FIELD_SIGNATURE);
        }
    }

    /**
     * Wraps the name in a new ViewDefinitionReference on each call. The view is only named here
     * and is not looked up.
     */
    protected void setListView(ESValue listView)
        throws EcmaScriptException
    {
        if(listView.isStringValue()){
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            ViewDefinitionReference viewRef = new ViewDefinitionReference(); 
            viewRef.setName(listView.toString());
            locale.setListView(viewRef);
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_LIST_VIEW_SIGNATURE);
        }
    }

    /**
     * Stored on the column as the given text, without checking that such a field exists.
     */
    protected void setBoundField(ESValue boundField)
        throws EcmaScriptException
    {
        if(boundField.isStringValue()){
            listColumn.setBoundField(boundField.toString());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_BOUND_FIELD_SIGNATURE);
        }
    }

    /**
     * Locale-scoped like the label, so each locale carries its own prompt text.
     */
    protected void setPleaseSelectText(ESValue pleaseSelectText)
        throws EcmaScriptException
    {	
        if(pleaseSelectText.isStringValue()){
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            locale.setPleaseSelectText(pleaseSelectText.toString());
        }else{
            throw new EcmaScriptException(GTListColumnPrototype.SET_PLEASE_SELECT_TEXT_SIGNATURE);
        }
    }
    
    /**
     * The enumeration is referenced by name only, through a new
     * EnumerationSubtypeDefinitionReference set on the column. No lookup happens here.
     */
    protected void setEnumeration(ESValue enumerationName)
        throws EcmaScriptException
    {
        if( enumerationName.isStringValue() )
        {
            EnumerationSubtypeDefinitionReference enumerationRef =
                new EnumerationSubtypeDefinitionReference();
            enumerationRef.setName(enumerationName.toString());
            listColumn.setEnumeration( enumerationRef );
        }
        else
        {
            throw new EcmaScriptException( SET_ENUMERATION_SIGNATURE );
        }
    }
    
    protected void setShowHtmlContent(ESValue showHtmlContentValue)
        throws EcmaScriptException
    {
        if( showHtmlContentValue.isIntegerValue() )
        {
            // For example, 0, 1 and 2 are stored as given, while 3 or -1 are stored as 1. A
            // non-integer argument such as the string "2" throws instead.
            int showHtmlContent = showHtmlContentValue.toInt32();

            // values outside 0..2 fall back to 1
            if( showHtmlContent >= 0   && showHtmlContent <= 2)
                listColumn.setShowHtmlContent( showHtmlContent );
            else
                listColumn.setShowHtmlContent( 1 );
        }
        else
        {
            throw new EcmaScriptException( SET_SHOWHTMLCONTENT_SIGNATURE );
        }
    }


    /* ******************************************************************************
     * Methods not part of the ECM prototype
     * ******************************************************************************/    

    public ListColumn getListColumn()
    {
        // Returns the live column, not a copy, so script calls made afterwards still change what
        // the caller holds.
        return listColumn;
    }

}
