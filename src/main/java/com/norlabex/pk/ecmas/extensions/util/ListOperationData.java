/*
 * Mutable record of one list change: a numeric modification type, the element involved and its
 * index. toString turns the record into a short readable line.
 */
package com.norlabex.pk.ecmas.extensions.util;

/**
 * Data structure that helps keeps track of list operations.
 *
 */
public class ListOperationData {
	private int modificationType;
	private Object modifiedElement;
	private int modifiedElementIndex;
	
	public ListOperationData(int modificationType, Object modifiedElement, int modifiedElementIndex) {
		// The defaults are overwritten at once by the setter calls below, so after construction
		// the fields hold exactly the given arguments.
		this.modificationType = -1;
		this.modifiedElement = null;
		this.modifiedElementIndex = -1;
		
		setModificationType(modificationType);
		setModifiedElement(modifiedElement);
		setModifiedElementIndex(modifiedElementIndex);
	}

	public int getModificationType() {
		return modificationType;
	}
	
	public Object getModifiedElement() {
		return modifiedElement;
	}
	
	public int getModifiedElementIndex() {
		return modifiedElementIndex;
	}
	
	public void setModificationType(int modificationType) {
		this.modificationType = modificationType;
	}

	public void setModifiedElement(Object modifiedElement) {
		this.modifiedElement = modifiedElement;
	}

	public void setModifiedElementIndex(int modifiedElementIndex) {
		this.modifiedElementIndex = modifiedElementIndex;
	}

	/**
	 * Codes 3 to 6 get a word prefix, any other code gets none: type 5, index 2 and element "x"
	 * give "AddEnd 2 x", while type 9 gives "2 x". The element must be non-null, since its
	 * toString is called.
	 */
	public String toString() {
		String text = "";
		// modification type codes: 3 edit, 4 select, 5 add at end, 6 deselect
		switch (modificationType) {
		case 3:
			text += "Edit ";
			break;
		case 4:
			text += "Select ";
			break;
		case 5:
			text += "AddEnd ";
			break;
		case 6:
			text += "Deselect ";
			break;
		default:
		}
		text += this.modifiedElementIndex + " " + this.modifiedElement.toString();
		return text;
	}
}
