/*
 * Intercepts script calls on an image-style button so that changes to its picture, icon, label and
 * colours are written into the button's image descriptors and sent to the client with sendControl.
 * callInstanceBuiltInMethod reads the PICTURE, ROLLOVER_IMAGE, DISABLED_IMAGE and CLICKED_IMAGE
 * descriptors from the form prototype. It looks up an updater in a static map keyed by method name
 * and attribute name, and passes it those descriptors. An updater either sets one URL parameter on
 * all four descriptors, or changes one image and copies the change to related images that still
 * show the old one. Calls with no matching updater, and calls on buttons that are not image
 * buttons, go to GTFormControl.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.ColourDefinitionReference;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.common.util.key.StringStringKey;
import com.norlabex.pk.ecmas.extensions.dialogue.GTActionDialogueExtension;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class GTButtonControl extends GTFormControl implements IDialogueComponent {
	
	private static final long serialVersionUID = 1491440782353376764L;

	/**
	 * Strategy for one script call. It receives the attribute name, the new value and the four
	 * current descriptors, and writes the change and sends it itself.
	 */
	private interface IUpdater {
		void handleParameterUpdate(GTButtonControl buttonControl, String a_attributeName, String a_value, ImageDescriptor a_currentImageUrl, ImageDescriptor a_currentDisabledImageUrl, ImageDescriptor a_currentRolloverImageUrl, ImageDescriptor m_currentClickedImageUrl) throws EcmaScriptException;
	}
	
	/**
	 * Writes one fixed URL parameter, such as "lbl", with the new value into all four descriptors
	 * and sends one control update per image type, so the change applies whatever image state the
	 * button is in.
	 */
	private static class ParameterUpdater implements IUpdater {

		private final String m_parameterName;
		
		public ParameterUpdater(String a_parameterName) {
			m_parameterName = a_parameterName;
		}
		
		private String getParameterName() {
			return m_parameterName;
		}
		
		public void handleParameterUpdate(GTButtonControl a_buttonControl, String a_attributeName, String a_value, ImageDescriptor a_currentImageUrl, ImageDescriptor a_currentDisabledImageUrl, ImageDescriptor a_currentRolloverImageUrl, ImageDescriptor m_currentClickedImageUrl) throws EcmaScriptException {
			a_buttonControl.updateImageURL("PICTURE", getParameterName(), a_value, a_currentImageUrl);
			a_buttonControl.updateImageURL("ROLLOVER_IMAGE", getParameterName(), a_value, a_currentRolloverImageUrl);
			a_buttonControl.updateImageURL("DISABLED_IMAGE", getParameterName(), a_value, a_currentDisabledImageUrl);
			a_buttonControl.updateImageURL("CLICKED_IMAGE", getParameterName(), a_value, m_currentClickedImageUrl);
		}
	}
	
	/**
	 * Converts the script's colour name to an RGB string through ColourResolver before the four
	 * descriptors are written, so the client gets a resolved colour rather than the name.
	 */
	private static class ColourParameterUpdater extends ParameterUpdater {

		public ColourParameterUpdater(String a_parameterName) {
			super(a_parameterName);
		}

		public void handleParameterUpdate(GTButtonControl a_buttonControl, String a_attributeName, String a_value, ImageDescriptor a_currentImageUrl, ImageDescriptor a_currentDisabledImageUrl, ImageDescriptor a_currentRolloverImageUrl, ImageDescriptor m_currentClickedImageUrl) throws EcmaScriptException {
			String colourValue = resolveColourToRGBString(a_value);
			
			super.handleParameterUpdate(a_buttonControl, a_attributeName, colourValue, a_currentImageUrl, a_currentDisabledImageUrl, a_currentRolloverImageUrl, m_currentClickedImageUrl);
		}
		
		private String resolveColourToRGBString(String a_currentValue) {
			ColourDefinitionReference colourDef = ColourResolver.getColourDefinitionReferenceForColourName(a_currentValue);
			Color awtColor = ColourResolver.getAwtColor(colourDef);
			return ColourResolver.convertColourToStringValue(awtColor);
		}
	}
	
	/**
	 * Copies a new image to dependent images. Which images count as dependent is decided by
	 * comparing values read before any setValue call.
	 */
	abstract static class ImageUpdater implements IUpdater {

		protected abstract String getClickedAttributeName();

		protected abstract String getRolloverAttributeName();

		protected abstract String getDisabledAttributeName();

		protected abstract String getPictureAttributeName();
		
		
		protected abstract String getCurrentValue(GTButtonControl a_buttonControl, ImageDescriptor a_imageDescriptor);
		
		protected String getAttributeName(String a_attributeName) {
			return a_attributeName;
		}
		
		public abstract void setValue(GTButtonControl a_buttonControl, String a_attributeName, String a_newValue, ImageDescriptor a_imageDescriptor) throws EcmaScriptException;
		
		
		/**
		 * Setting the main picture also replaces any disabled, rollover or clicked image that
		 * equals the old main picture. Setting rollover also replaces the clicked image if it
		 * equals the old rollover. Disabled and clicked change alone. Example: with picture a.png,
		 * rollover a.png and clicked b.png, setting picture to c.png changes picture and rollover
		 * to c.png and leaves clicked at b.png.
		 */
		public void handleParameterUpdate(GTButtonControl a_buttonControl, String a_rawAttributeName, String a_value, ImageDescriptor a_currentImageUrl, ImageDescriptor a_currentDisabledImageUrl, ImageDescriptor a_currentRolloverImageUrl, ImageDescriptor m_currentClickedImageUrl) throws EcmaScriptException {
			String attributeName = getAttributeName(a_rawAttributeName);
			// All four values are read first so that each comparison below uses the state from
			// before this call. setValue changes the descriptor in place, so reading after it
			// would compare against the new picture.
			String currentDefaultIcon = getCurrentValue(a_buttonControl, a_currentImageUrl);
			String currentDisabledIcon = getCurrentValue(a_buttonControl, a_currentDisabledImageUrl);
			String currentRolloverIcon = getCurrentValue(a_buttonControl, a_currentRolloverImageUrl);
			String currentClickedIcon = getCurrentValue(a_buttonControl, m_currentClickedImageUrl);
			
			if (attributeName.equals(getPictureAttributeName())) {
				// Set on default Image Descriptor, and others if unset
				setValue(a_buttonControl, "PICTURE", a_value, a_currentImageUrl);
				if (currentDefaultIcon.equals(currentDisabledIcon)) {
					setValue(a_buttonControl, "DISABLED_IMAGE", a_value, a_currentDisabledImageUrl);
				}
				if (currentDefaultIcon.equals(currentRolloverIcon)){
					setValue(a_buttonControl, "ROLLOVER_IMAGE", a_value, a_currentRolloverImageUrl);
				}
				if (currentDefaultIcon.equals(currentClickedIcon)) {
					setValue(a_buttonControl, "CLICKED_IMAGE", a_value, m_currentClickedImageUrl);
				}
			}
			else if (attributeName.equals(getDisabledAttributeName())) {
				setValue(a_buttonControl, "DISABLED_IMAGE", a_value, a_currentDisabledImageUrl);
			}
			else if (attributeName.equals(getRolloverAttributeName())) {
				setValue(a_buttonControl, "ROLLOVER_IMAGE", a_value, a_currentRolloverImageUrl);
				if (currentRolloverIcon.equals(currentClickedIcon)){
					setValue(a_buttonControl, "CLICKED_IMAGE", a_value, m_currentClickedImageUrl);
				}
			}
			else if (attributeName.equals(getClickedAttributeName())) {
				setValue(a_buttonControl, "CLICKED_IMAGE", a_value, m_currentClickedImageUrl);
			}
			
		}
	}
	/**
	 * Works on the descriptor's resource name itself, so a picture change replaces the image
	 * source that is sent.
	 */
	static class PictureImageUpdater extends ImageUpdater {

		protected String getCurrentValue(GTButtonControl a_buttonControl, ImageDescriptor a_imageDescriptor) {
			return a_buttonControl.getImageResourceName(a_imageDescriptor);
		}

		public void setValue(GTButtonControl a_buttonControl, String a_attributeName, String a_newValue, ImageDescriptor a_imageDescriptor) throws EcmaScriptException {
			a_buttonControl.updateImageSource(a_attributeName, a_newValue, a_imageDescriptor);
		}

		protected String getClickedAttributeName() {
			return "CLICKED_IMAGE";
		}

		protected String getRolloverAttributeName() {
			return "ROLLOVER_IMAGE";
		}

		protected String getDisabledAttributeName() {
			return "DISABLED_IMAGE";
		}

		protected String getPictureAttributeName() {
			return "PICTURE";
		}

	}
	
	/**
	 * Works on the descriptor's "icon" URL parameter instead of its resource name. A missing
	 * parameter reads as an empty string, so the equality checks in handleParameterUpdate have a
	 * value to compare.
	 */
	static class IconImageUpdater extends ImageUpdater {

		protected String getCurrentValue(GTButtonControl a_buttonControl, ImageDescriptor a_imageDescriptor) {
			String iconImage = a_buttonControl.getImageURLProperty(a_imageDescriptor, "icon");
			return iconImage == null? "" : iconImage;
		}

		public void setValue(GTButtonControl a_buttonControl, String a_attributeName, String a_newValue, ImageDescriptor a_imageDescriptor) throws EcmaScriptException {
			a_buttonControl.updateImageURL(a_attributeName, "icon", a_newValue, a_imageDescriptor);
		}

		protected String getClickedAttributeName() {
			return "CLICKED_ICON";
		}

		protected String getRolloverAttributeName() {
			return "ROLLOVER_ICON";
		}

		protected String getDisabledAttributeName() {
			return "DISABLED_ICON";
		}

		protected String getPictureAttributeName() {
			return "ICON";
		}
		
	}
	
	
	/**
	 * Keyed by method name and attribute name. A setAttribute call uses its first argument as the
	 * attribute name, and every other call uses the empty string, so setLabel is found under the
	 * key ("setLabel", ""). Every value is an IUpdater.
	 */
	private static Map s_attributeUpdaterMap = new HashMap();
	
	
	static {
		ImageUpdater pictureUpdater = new PictureImageUpdater();
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "PICTURE"), 		pictureUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "DISABLED_IMAGE"),pictureUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "ROLLOVER_IMAGE"),pictureUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "CLICKED_IMAGE"), pictureUpdater);
		// setPicture arrives with an empty attribute name, so this instance renames it to
		// "PICTURE" to take the main-picture branch. Without the override no branch in
		// handleParameterUpdate would match, and nothing would change.
		s_attributeUpdaterMap.put(new StringStringKey("setPicture",""), new PictureImageUpdater() {
			protected String getAttributeName(String a_attributeName) {
				return "PICTURE";
			}
		});
		
		// Icon
		ImageUpdater iconUpdater = new IconImageUpdater();
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "ICON"), 				iconUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "DISABLED_ICON"),iconUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "ROLLOVER_ICON"),iconUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "CLICKED_ICON"), iconUpdater);
		
		//Param Updater
		ParameterUpdater parameterUpdater = new ParameterUpdater("lbl");
		// The same "lbl" updater serves setLabel and setAttribute("LABEL", ...).
		// callInstanceBuiltInMethod also forwards these calls to the superclass, which it does
		// after no other updater.
		s_attributeUpdaterMap.put(new StringStringKey("setLabel",""),parameterUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "LABEL"), 		parameterUpdater);
		
		//Foreground colour
		parameterUpdater = new ColourParameterUpdater("tc");
		s_attributeUpdaterMap.put(new StringStringKey("setForeground",""),parameterUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "FG_COLOUR"), 		parameterUpdater);
		
		//Background colour
		parameterUpdater = new ColourParameterUpdater("bg");
		s_attributeUpdaterMap.put(new StringStringKey("setBackground",""),parameterUpdater);
		s_attributeUpdaterMap.put(new StringStringKey("setAttribute", "BG_COLOUR"), 		parameterUpdater);
	}
	
	public GTButtonControl(FormPrototype fPrototype, int componentID) {
		super(fPrototype, componentID);
	}

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String esMethodname, int methodHashCode, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;

		if (esMethodname.equals("getDialogueExtension")) {
			retval = getDialogueExtension();
		}
		else {
			Button button = (Button)formPrototype.getFormItem(componentId);
			// Only image buttons, or buttons with a non-empty showAs value, take the updater path.
			// All other buttons go straight to GTFormControl.
			if (button.getImageButton() || (button.getShowAs() != null && !button.getShowAs().equals(""))) {

				ImageDescriptor currentDefaultImageUrl = formPrototype.getImageDescriptor(objectID, "PICTURE");			
				// Both the hash and the name must match, so a different method whose name hashes
				// the same is not treated as setAttribute.
				boolean changeAttribute = methodHashCode == setAttributeHash && esMethodname.equals("setAttribute");

				// For setAttribute, the first argument is the attribute name and the second is the
				// value. For other methods the key uses an empty attribute name and the value is
				// the first argument.
				String attributeName = changeAttribute? arguments[0].toString() : "";
				
				// With no main picture resource there is nothing to copy between images, so the
				// call goes to the superclass unchanged. The same happens when no arguments were
				// passed.
				if (currentDefaultImageUrl == null || currentDefaultImageUrl.getResourceName().equals("") || arguments.length <= 0) {
					retval = super.callInstanceBuiltInMethod(evaluator, thisObject, esMethodname, methodHashCode, arguments);
				}
				else {
					ImageDescriptor currentRolloverImageUrl = formPrototype.getImageDescriptor(objectID, "ROLLOVER_IMAGE");
					ImageDescriptor currentDisabledImageUrl = formPrototype.getImageDescriptor(objectID, "DISABLED_IMAGE");
					ImageDescriptor currentClickedImageUrl = formPrototype.getImageDescriptor(objectID, "CLICKED_IMAGE");
					

					String parameterValue = changeAttribute ? arguments[1].toString() : arguments[0].toString();
					
					IUpdater updater = (IUpdater) s_attributeUpdaterMap.get(new StringStringKey(esMethodname, attributeName));
					if (updater != null) {
						// The descriptors are passed in the order default, disabled, rollover,
						// clicked, which matches handleParameterUpdate's parameters even though
						// they were fetched above in a different order.
						updater.handleParameterUpdate(this, attributeName, parameterValue, currentDefaultImageUrl, currentDisabledImageUrl, currentRolloverImageUrl, currentClickedImageUrl);
						// Label changes are written to the image descriptors and also passed to
						// the superclass, whose result becomes the return value. Every other
						// handled update returns ESNull.
						if (updater instanceof ParameterUpdater && ((ParameterUpdater)updater).getParameterName().equals("lbl")) {
							retval = super.callInstanceBuiltInMethod(evaluator, thisObject, esMethodname, methodHashCode, arguments);
						}
					}
					else {
						retval = super.callInstanceBuiltInMethod(evaluator, thisObject, esMethodname, methodHashCode, arguments);
					}
				}
			}
			else {
				retval = super.callInstanceBuiltInMethod(evaluator, thisObject, esMethodname, methodHashCode, arguments);
			}		
			
		}

		return retval;
	}

	/**
	 * Builds a new extension on each call, wrapping this control and the form's evaluator.
	 */
	private GTActionDialogueExtension getDialogueExtension() {
		return new GTActionDialogueExtension(this, formPrototype.getEvaluator());
	}

	String getImageResourceName(ImageDescriptor value_of_functionImageDescriptor) {
		return value_of_functionImageDescriptor.getResourceName();
	}
	
	/**
	 * Returns a context-specific value for a property from the ImageURL.
	 * 
	 * The default implementation assumes that the provided property is a valid parameter
	 * name, such as <code>name=value</code>. Override to perform an alternate action.
	 */
	String getImageURLProperty(ImageDescriptor a_imageDescriptor, String a_propertyName) {
		return a_imageDescriptor.getParameterValue(a_propertyName);
	}
	
	/**
	 * A context-specific method to update a property of an ImageDescriptor.
	 * 
	 * The default implementation assumes that the property specified is a valid
	 * parameter name.
	 */
	protected void updateImageURL(String a_imageType, String a_propertyName, String a_propertyValue, ImageDescriptor a_imageDescriptor) throws EcmaScriptException {
		// Sets the parameter on the descriptor passed in, then sends the descriptor's whole string
		// form under the image type, not just the parameter that changed.
		a_imageDescriptor.setParameterValue(a_propertyName, a_propertyValue);
		super.sendControl(a_imageType, a_imageDescriptor.toString());
	}
	
	void updateImageSource(String a_imageType, String a_functionImageSource, ImageDescriptor value_of_functionImageDescriptor) throws EcmaScriptException {
		// The resource name is changed in place on the descriptor passed in, so later
		// getCurrentValue calls on it return the new name.
		value_of_functionImageDescriptor.setResourceName(a_functionImageSource);
		super.sendControl(a_imageType, value_of_functionImageDescriptor.toString());
	}
}
