package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ColourDefinitionReference;
import com.norlabex.common.bpd.base.ImageLabel;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.common.util.dynamicResource.DynamicResourceRequest;
import com.norlabex.pk.ecmas.extensions.dialogue.GTTextLabelDialogueExtension;

/**
 * A control to represent the ImageLabel javascript object.
 * 
 * <u><i>Methods handled by this control</i></u>
 * <ul>
 * <li><code>getDialogueExtension()</code></li>
 * <li><code>setAttribute(name, value)</code></li>
 * <li><code>setForeground(colour)</code></li>
 * <li><code>setBackground(colour)</code></li>
 * <li><code>setLabel(newLabel)</code></li>
 * <li><code>setPicture(fileName)</code></li>
 * </ul>
 * <u><i>Attributes</i></u>
 * <ul>
 * <li><code>PICTURE</code> &mdash; changes the picture of the ImageLabel </li>
 * <li><code>DISABLED_IMAGE</code>, <code>ROLLOVER_IMAGE</code>, <code>CLICKED_IMAGE</code> &mdash; accepted, but no change is made</li>
 * <li><code>BG_COLOUR</code> &mdash; changes the background colour of the ImageLabel</li>
 * <li><code>FG_COLOUR</code> &mdash; changes the foreground colour of the ImageLabel</li>
 * <li><code>LABEL</code> &mdash; changes the label of the ImageLabel </li>
 * </ul>
 * Other methods and attributes are passed on to <code>GTFormControl</code>.
 */
public class GTImageLabelControl extends GTFormControl implements IDialogueComponent {

    private static final long serialVersionUID = -6673731814427448511L;

    /**
     * Constructor for GTImageLabelControl. Calls super.
     * @param fPrototype The FormPrototype for this control
     * @param componentId The id of the component
     */
    public GTImageLabelControl(FormPrototype fPrototype, int componentId) {
        super(fPrototype, componentId);
    }
    
    /**
     * Processes instance built-in method requests.
     * @param eval The evaluator
     * @param thisPrototypeObject The object
     * @param methodName The name of the method
     * @param methodHash The method hashcode
     * @param args Arguments for the method
     * @return An <code>ESValue</code> representing the result of the call
     */
    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator eval, ESObject thisPrototypeObject, String methodName, int methodHash, ESValue args[])
    throws EcmaScriptException {
    	
        ESValue retval = ESNull.theNull;
    	
        // getDialogueExtension is matched by name only and returns before the form item is looked
        // up.
        if (methodName.equals("getDialogueExtension")){
    		retval = getDialogueExtension();
    	}
    	else{
	        ImageLabel imageLabel = (ImageLabel)formPrototype.getFormItem(componentId);
	        ImageLabel.Locale imageLabelLocale = imageLabel.getLabelLocale();
	        String imageUrl = imageLabelLocale.getImageSource();
	        boolean changeAttribute = (methodHash == setAttributeHash) && methodName.equals("setAttribute");
	        // For setAttribute the first argument is the attribute name and the second is the
	        // value. Every other method takes its value from the first argument.
	        String attributeName = (changeAttribute && args.length > 0)?args[0].toString():"";
	        
	        // Without a current image source or enough arguments, every call is passed to
	        // GTFormControl unchanged.
	        if(imageUrl == null || 
	        		imageUrl.equals("") || 
	        		args.length <= 0 || (changeAttribute && args.length < 2)){ 
	    		//if an imageUrl is not already set
	    		//or if there are no arguments, nothing can be changed here
	    		
	    		retval = super.callInstanceBuiltInMethod(eval, thisPrototypeObject, methodName,  methodHash, args);
	    		return retval;
	    	}
	        
	        String parameterName = null;
	        String parameterValue = changeAttribute?args[1].toString():args[0].toString();
	        // setPicture is treated as setAttribute("PICTURE", ...). DISABLED_IMAGE,
	        // ROLLOVER_IMAGE and CLICKED_IMAGE reach handleImageChanges, change nothing, and
	        // return null without reaching super.
	        if ((methodHash == setPictureHash) && methodName.equals("setPicture") || changeAttribute && (attributeName.equals("PICTURE") || attributeName.equals("DISABLED_IMAGE") || attributeName.equals("ROLLOVER_IMAGE") || attributeName.equals("CLICKED_IMAGE"))) {
	            if((methodHash == setPictureHash) && methodName.equals("setPicture")) attributeName = "PICTURE"; 
	            handleImageChanges(attributeName, parameterValue, imageUrl, imageLabelLocale);
	            return retval;
	        }
	        else if ((methodHash == setLabelHash) && methodName.equals("setLabel") || changeAttribute && attributeName.equals("LABEL")) {
	            // Label and colour changes are added as parameters (lbl, tc, bg) on the current
	            // image request instead of changing the resource name.
	            parameterName = "lbl";
	        }
	        else if ((methodHash == setForegroundHash) && methodName.equals("setForeground") || changeAttribute && attributeName.equals("FG_COLOUR")) {
	            // The colour name is resolved to a definition, then to an AWT colour, then to its
	            // string form, and that string goes into the URL.
	            parameterName = "tc";
	            //Get the actual colour definition for this name.
	            ColourDefinitionReference colourDef = ColourResolver.getColourDefinitionReferenceForColourName(parameterValue);
	            //Get the awt colour for this colour definition.
	            java.awt.Color colour = ColourResolver.getAwtColor(colourDef);
	            parameterValue = ColourResolver.convertColourToStringValue(colour);
	        }
	        else if ((methodHash == setBackgroundHash) && methodName.equals("setBackground") || changeAttribute && attributeName.equals("BG_COLOUR")) {
	            parameterName = "bg";
	            ColourDefinitionReference colourDef = ColourResolver.getColourDefinitionReferenceForColourName(parameterValue);
	            //Get the awt colour for this colour definition.
	            java.awt.Color colour = ColourResolver.getAwtColor(colourDef);
	            parameterValue = ColourResolver.convertColourToStringValue(colour);
	        }
	        // A null parameterName means this class did not recognise the call (for example,
	        // setAttribute with another name), so it goes to super.
	        if(parameterName != null){
	        	// The new URL is sent to the client as PICTURE and stored in the locale, so later
	        	// calls build on it.
	        	imageUrl = updateImageURL("PICTURE", parameterName, parameterValue, imageUrl);
	            imageLabelLocale.setImageSource(imageUrl);
	        }
	        else{
	        	retval = super.callInstanceBuiltInMethod(eval, thisPrototypeObject, methodName, methodHash, args);
	        }
    	}
    	return retval;
    }
    
    private GTTextLabelDialogueExtension getDialogueExtension() {
    	return new GTTextLabelDialogueExtension(this, formPrototype.getEvaluator());
    }

	/**
	 * This override only delegates; the helpers below call super.sendControl directly.
	 */
	@Override
	public void sendControl(String type, String value) throws EcmaScriptException {
	    super.sendControl(type, value);
	    
	}
    
    /**
     * Handles a change of one of the image attributes of the ImageLabel component.
     * Only <code>PICTURE</code> changes the image source; the other image
     * attributes are ignored.
     * 
     * @param attributeName
     * @param newImageSource
     * @param currentDefaultImageUrl
     * @param imageLabelLocale
     */
    private void handleImageChanges(String attributeName, String newImageSource, String currentDefaultImageUrl, ImageLabel.Locale imageLabelLocale) throws EcmaScriptException{
        	// Only PICTURE changes the image source; other attribute names are accepted and
        	// ignored.
        	if(attributeName.equals("PICTURE")){
           	 	String newDefaultImageUrl = updateImageSource(attributeName,newImageSource,currentDefaultImageUrl);
           	 	imageLabelLocale.setImageSource(newDefaultImageUrl);
        	}
    }
    
    private String updateImageURL(String property, String parameterName, String parameterValue, String originalImageUrl) throws EcmaScriptException{
        // The current URL is decoded, one parameter is added, and the request is re-encoded. The
        // result is both sent and returned.
        DynamicResourceRequest request = DynamicResourceRequest.decodeRequest(originalImageUrl);
        request.getParameters().addParameter(parameterName,parameterValue);
        String imageUrl = request.encodeRequest();
    	super.sendControl(property, imageUrl);
    	return imageUrl;
    }
    
    private String updateImageSource(String property, String imageSource, String originalImageUrl) throws EcmaScriptException{
        // Only the resource name is changed on the decoded request before it is re-encoded and
        // sent.
        DynamicResourceRequest request = DynamicResourceRequest.decodeRequest(originalImageUrl);
        request.setResourceName(imageSource);
        String imageUrl = request.encodeRequest();
    	super.sendControl(property, imageUrl);
    	return imageUrl;
    }
}
