/*
 * Extracts a substring using a range operand of the form [start,length], where start is 1-based
 * and the closing bracket is optional. Whitespace is removed from the range and its shape is
 * verified. The length is then clamped to the end of the text, and any remaining out-of-bounds
 * case yields an empty string.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class SubstrExpressionStatement extends DualValueExpressionStatement{
	public SubstrExpressionStatement(DictionaryName result, IValue value1) {
		super(result, value1);
	}
  
	protected String getOperationName() {
		return " ..";
	}

	protected void perform(IDictionaryItem result, Operation operation, 
			ITplContext context) throws TplException{
		String text = getLhsAsString(result, context);
		String range = getRhsAsString(result, context);
		// Spaces are removed first so that "[2, 3]" is checked and parsed as "[2,3]".
		range = stripSpaces(range);
		verifyRange(range);
		int commaPos = range.indexOf(',');
		// For "[2,3]" this parses "2" and gives start 1.
		int start = Integer.parseInt(range.substring(1, commaPos)) - 1;// make 0 based
		int endPosition = findEndPosition(range);
		// Worked example with text "ABCDEF": "[2,3]" gives start 1 and length 3, producing "BCD".
		// "[5,10]" gives start 4, and the length is clamped to 2, producing "EF".
		int length = findLengthOfSubstring(text, range, commaPos, start, endPosition);
		try{
			result.setValue(text.substring(start, start + length));
		} catch(StringIndexOutOfBoundsException sob){
			result.setValue("");
		}	
	}

	private int findLengthOfSubstring(String text, String range, int commaPos,
			int start, int endPosition) {
		int length = Integer.parseInt(range.substring(commaPos + 1, endPosition));
		// Caps the length at the characters remaining after start.
		if(start + length >= text.length())
			length = text.length() - start;
		return length;
	}

	private int findEndPosition(String range) {
		int endPosition = range.lastIndexOf(']');
		// Without a closing bracket, the length digits run to the end of the range.
		if(endPosition == -1)
			endPosition = range.length();
		return endPosition;
	}
	
	private String stripSpaces(String range){
		StringBuffer buffer = new StringBuffer(range.length());
		for(int i = 0; i < range.length(); i++){
			char ch = range.charAt(i); 
			if(!Character.isWhitespace(ch))
				buffer.append(ch);
		}
		return buffer.toString();
	}
	
	private void verifyRange(String range) throws TplException{
		// The string must start with '['. It then needs digits up to a comma that must be present,
		// followed by digits up to ']' or the end of the string.
		if(range.length() == 0 || range.charAt(0) != '[' || !numberUntil(range, 1, ',', false) ||
        	!numberUntil(range, range.indexOf(',') + 1, ']', true))
			throw new TplException("range argument " + range + " has wrong format for substring");
	}
	
	/**
	 * Returns false at the first non-digit before c. It returns true once c is found, or when c is
	 * never found and allowEnd is set.
	 */
	private boolean numberUntil(String range, int from, char c, boolean allowEnd){
		int i = 0;
		for(i = from; i < range.length(); i++){
			if(range.charAt(i) == c)
				break;
			if(!Character.isDigit(range.charAt(i)))
				return false;
		}
		return allowEnd || i < range.length();
	}
	
	protected String getOperator(){
		return null;
	}

	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
}
