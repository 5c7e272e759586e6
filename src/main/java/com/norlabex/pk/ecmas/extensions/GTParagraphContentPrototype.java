/*
 * Exposes a paragraph content object to FESI scripts. doIndirectCall matches a called function
 * name by its hash and then its full string, and routes it to the text, URL and paragraph-object
 * operations. Each instance keeps three things: a main content with its wrapper, an array of
 * script-side paragraph object prototypes indexed like the content's entries, and a separate
 * append wrapper. The append wrapper records only what appendText and appendParagraphObject add.
 * setText, putParagraphObject and removeParagraphObject clear that record and turn sending as an
 * update off, while refreshComplete clears it and turns sending as an update back on.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTParagraphContent;
import com.norlabex.common.bpd.base.GTParagraphObject;
import com.norlabex.common.util.HTMLTagsTeleporter;
import com.norlabex.pk.ecmas.common.IViewElement;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import com.norlabex.pk.ecmas.extensions.util.ListOperationData;
import com.norlabex.pk.ecmas.extensions.wrapper.GTParagraphContentWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements IRefreshCompleteListener so that a completed refresh can clear the append record.
 * sendAsUpdate starts false, so shouldSendAsUpdate reports false until refreshComplete has run at
 * least once.
 */
class GTParagraphContentPrototype extends ObjectPrototype implements IRefreshCompleteListener {

	private static final long serialVersionUID = 3011401036985857381L;

	/**
	 * Main paragraph content; its entry count is what getNumberObjects reports and what the
	 * indexes into paragraphObjectProto follow.
	 */
	private final GTParagraphContent content;

	/**
	 * Wrapper over content used for locale-aware text and for putting entries; counts, entries and
	 * the URL are read from content directly.
	 */
	private final GTParagraphContentWrapper contentWrapper;

	/**
	 * Holds only the text and objects appended since the last reset; resetAppendedItems replaces
	 * it with a new wrapper rather than emptying it.
	 */
	private GTParagraphContentWrapper appendedContentWrapper;

	/**
	 * Index in the main content where the first object appended since the last reset was placed;
	 * -1 means nothing has been appended yet.
	 */
	private int appendedParagraphObjectStartPos = -1;

	/**
	 * Script-side prototypes kept beside content's entries, so that getParagraphObject returns the
	 * same object a script stored. putParagraphObject grows this array and removeParagraphObject
	 * shrinks it.
	 */
	private GTParagraphObjectPrototype[] paragraphObjectProto;

	private boolean sendAsUpdate = false;

	/**
	 * Uses the evaluator's object prototype as parent and otherwise sets up the same state as the
	 * two-argument constructor: both wrappers use the empty-string locale and no prototypes are
	 * stored.
	 */
	public GTParagraphContentPrototype(Evaluator evaluator) {
		super(evaluator.getObjectPrototype(), evaluator);
		content = new GTParagraphContent();
		contentWrapper = new GTParagraphContentWrapper(content);
		setEmptyStringLocale(contentWrapper);
		paragraphObjectProto = new GTParagraphObjectPrototype[0];
		appendedContentWrapper = createAppendedContentWrapper();
	}

	public GTParagraphContentPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
		content = new GTParagraphContent();
		contentWrapper = new GTParagraphContentWrapper(content);
		setEmptyStringLocale(contentWrapper);
		paragraphObjectProto = new GTParagraphObjectPrototype[0];
		appendedContentWrapper = createAppendedContentWrapper();
	}

	/**
	 * Builds a new, empty content and wrapper; it runs at construction and on every reset, so the
	 * append record always starts empty.
	 */
	protected GTParagraphContentWrapper createAppendedContentWrapper() {
		GTParagraphContent appendedContent = new GTParagraphContent();
		GTParagraphContentWrapper appendedContentWrapper = new GTParagraphContentWrapper(
				appendedContent);
		setEmptyStringLocale(appendedContentWrapper);
		return appendedContentWrapper;
	}

	protected void setEmptyStringLocale(GTParagraphContentWrapper contentWrapper) {
		contentWrapper.setLocale("");
	}

	/**
	 * Each branch compares the precomputed hash first and then the full name, so a hash match
	 * alone never selects a method. Names that match no branch fall through to ObjectPrototype.
	 * Only getParagraphObject, getUrl and getText return a value here; the others return
	 * undefined.
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target,
			String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {

		ESValue retval = ESUndefined.theUndefined;
		int functionHash = functionName.hashCode();

		if (functionHash == GTParagraphContent.esIMsetTextHash
				&& functionName.equals("setText")) {
			setText(arguments);
		} else if (functionHash == GTParagraphContent.esIMputParagraphObjectHash
				&& functionName.equals("putParagraphObject")) {
			putParagraphObject(arguments);
		} else if (functionHash == GTParagraphContent.esIMremoveParagraphObjectHash
				&& functionName.equals("removeParagraphObject")) {
			removeParagraphObject(arguments);
		} else if (functionHash == GTParagraphContent.esIMgetParagraphObjectHash
				&& functionName.equals("getParagraphObject")) {
			retval = getParagraphObject(arguments);
		} else if (functionHash == GTParagraphContent.esIMsetUrlHash
				&& functionName.equals("setUrl")) {
			setUrl(arguments);
		} else if (functionHash == GTParagraphContent.esIMgetUrlHash
				&& functionName.equals("getUrl")) {
			retval = getUrl(arguments);
		} else if (functionHash == GTParagraphContent.esIMgetTextHash
				&& functionName.equals("getText")) {
			// The locale argument is optional and is converted with toString whatever its type;
			// with no argument the empty-string locale that both wrappers are set to is used.
			if (arguments.length > 0) {
				retval = new ESString(getText(arguments[0].toString()));				
			} else {
				retval = new ESString(getText(""));
			}
		} else if (functionHash == GTParagraphContent.esIMappendTextHash
				&& functionName.equals("appendText")) {
			appendText(arguments);
		} else if (functionHash == GTParagraphContent.esIMappendParagraphObjectHash
				&& functionName.equals("appendParagraphObject")) {
			appendParagraphObject(arguments);	
		} else {
			retval = super.doIndirectCall(evaluator, target, functionName,
					arguments);
		}

		return retval;
	}

	/**
	 * Java-side accessor for the main content's URL, without the argument check that the
	 * script-facing getUrl applies.
	 */
	public String getURL() {
		return content.getUrl();
	}

	private ESValue getUrl(ESValue[] arguments) throws EcmaScriptException {
		int argLength = arguments == null ? 0 : arguments.length;
		if (argLength != 0) {
			throw new EcmaScriptException(
					"Wrong number of arguments supplied (None is allowed)");
		}

		return new ESString(content.getUrl());
	}

	/**
	 * Requires exactly one string argument; any other count, or a non-string, throws before
	 * content is changed.
	 */
	protected void setUrl(ESValue[] arguments) throws EcmaScriptException {
		String newurl = null;

		int argLength = (arguments == null) ? 0 : arguments.length;
		if (argLength == 1) {
			if (arguments[0].isStringValue()) {
				newurl = arguments[0].toString();
				content.setUrl(newurl);
			} else {
				throw new EcmaScriptException(
						"Argument at position 0 is not of type String");
			}
		} else {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}
	}

	/**
	 * Replacing the text discards the append record and turns update sending off, then stores the
	 * new text in the main wrapper only.
	 */
	protected void setText(ESValue[] arguments) throws EcmaScriptException {
		setUnableToSendAsUpdate();
		setText(arguments, contentWrapper);
	}

	protected void setText(ESValue[] arguments,
			GTParagraphContentWrapper contentWrapper)
			throws EcmaScriptException {

		String textContent = getTextContentFromArgs(arguments);
		String localeString = getLocaleFromArgs(arguments);
		setText(textContent, localeString, contentWrapper);
	}

	/**
	 * Placeholders are expanded before the text is stored under the locale; the locale is null
	 * when the script passed no second argument.
	 */
	protected void setText(String text, String localeString,
			GTParagraphContentWrapper contentWrapper) {
		String textContent = expandPlaceholdersIfPoppingUp(text);
		contentWrapper.setTextContent(textContent, localeString);
	}

	/**
	 * Expansion happens only while the evaluator has a this-object; otherwise the text comes back
	 * unchanged.
	 */
	private String expandPlaceholdersIfPoppingUp(String text) {
		String textContent = text;

		// i.e. we are pop-ing up the content
		if (((GtEvaluator) getEvaluator()).getThisObject() != null) {
			textContent = ((GtEvaluator) getEvaluator()).expandPlaceholders(textContent,
					((GtEvaluator) getEvaluator()).getThisObject());
		}
		return textContent;
	}

	/**
	 * The first argument must be a string. A null or empty argument array throws, so the initial
	 * empty string is never returned for missing input.
	 */
	private String getTextContentFromArgs(ESValue[] arguments)
			throws EcmaScriptException {
		String textContent;
		int argLength = getArgsLength(arguments);
		textContent = "";
		if (argLength > 0) {
			if (arguments[0].isStringValue()) {
				textContent = arguments[0].toString();
			} else {
				throw new EcmaScriptException(
						"Argument at position 0 is not of type String");
			}
		} else {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}
		return textContent;
	}

	/**
	 * The second argument is optional: when absent the result is null, and when present but not a
	 * string the call throws.
	 */
	private String getLocaleFromArgs(ESValue[] arguments)
			throws EcmaScriptException {
		String localeString;
		int argLength = getArgsLength(arguments);
		localeString = null; // no locale given
		if (argLength > 1) {
			if (arguments[1].isStringValue()) {
				localeString = arguments[1].toString();
			} else {
				throw new EcmaScriptException(
						"Argument at position 1 is not of type String");
			}
		}
		return localeString;
	}

	/**
	 * Reads the index from argument 0 and the object from argument 1. The append record is reset
	 * before either is checked, so a call that then throws has still cleared it.
	 */
	protected void putParagraphObject(ESValue[] arguments)
			throws EcmaScriptException {
		setUnableToSendAsUpdate();
		int index = getIndexFromArgs(arguments);
		GTParagraphObjectPrototype gtpop = getParagraphObjectFromArgs(
				arguments, 1);
		putParagraphObject(index, gtpop);
	}

	/**
	 * The content's count is read before the put, because the prototype array has to grow only
	 * when the index was at or past the old end.
	 */
	protected void putParagraphObject(int index,
			GTParagraphObjectPrototype gtpop) {
		int numEntriesBeforePut = content.getNumberParagraphEntries();

		contentWrapper.putParagraphEntry(index,
				gtpop.getGTParagraphObject());

		/*
		 * if putting a ParagraphObject at an index that is beyond the array
		 * length, the array must be extended. Note: this is not like a normal
		 * Java array
		 */
		if (index >= numEntriesBeforePut) {
			// The new length is exactly index + 1. For example, with 3 entries and index 5 the
			// length becomes 6, and slots 3 and 4 of this array stay null.
			GTParagraphObjectPrototype[] newParagraphObjectProto = new GTParagraphObjectPrototype[index + 1];
			System.arraycopy(paragraphObjectProto, 0, newParagraphObjectProto,
					0, paragraphObjectProto.length);
			paragraphObjectProto = newParagraphObjectProto;
		}
		paragraphObjectProto[index] = gtpop;
	}

	/**
	 * Accepts any Number but converts it with toInt32, so a fraction is truncated; a negative
	 * result throws.
	 */
	protected int getIndexFromArgs(ESValue[] arguments)
			throws EcmaScriptException {
		int argLength = getArgsLength(arguments);
		if (argLength > 0) {
			if (arguments[0].isNumberValue()) {
				int index = arguments[0].toInt32();

				if (index < 0) {
					throw new EcmaScriptException("Index < 0 not allowed");
				} else {
					return index;
				}
			} else {
				throw new EcmaScriptException(
						"Argument at position 0 is not of type Number");
			}
		} else {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}
	}

	/**
	 * The argument at this position must be a GTParagraphObjectPrototype instance. A plain script
	 * object or undefined throws, so the value returned is never null.
	 */
	protected GTParagraphObjectPrototype getParagraphObjectFromArgs(
			ESValue[] arguments, int index) throws EcmaScriptException {
		int argLength = getArgsLength(arguments);
		GTParagraphObjectPrototype gtpop = null;
		if (argLength > index) {
			if (arguments[index] instanceof GTParagraphObjectPrototype) {
				gtpop = (GTParagraphObjectPrototype) arguments[index];
			} else {
				throw new EcmaScriptException("Argument at position " + index
						+ " is not of type GTParagraphObject");
			}
		} else {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}
		return gtpop;
	}

	/**
	 * Removes entry index from both the content and paragraphObjectProto by copying around it. For
	 * example, with 4 entries and index 1, old entries 0, 2 and 3 end up at 0, 1 and 2. The range
	 * is checked against the content's count.
	 */
	private void removeParagraphObject(ESValue[] arguments)
			throws EcmaScriptException {
		setUnableToSendAsUpdate();
		int argLength = (arguments == null) ? 0 : arguments.length;
		if (argLength > 0) {
			if (arguments[0].isNumberValue()) {
				int index = arguments[0].toInt32();

				if (index < 0) {
					throw new EcmaScriptException("Index < 0 not allowed");
				} else if (index >= getNumberObjects()) {
					throw new EcmaScriptException("Index out of range [index > "
							+ (getNumberObjects() - 1) + "]");
				} else {
					GTParagraphObject[] paraObjs = content
							.getParagraphEntries();
					// Copies the prefix [0, index) unchanged, then shifts everything after index
					// down by one.
					GTParagraphObject[] newParaObjs = new GTParagraphObject[paraObjs.length - 1];
					System.arraycopy(paraObjs, 0, newParaObjs, 0, index);
					System.arraycopy(paraObjs, index + 1, newParaObjs, index,
							paraObjs.length - (index + 1));

					GTParagraphObjectPrototype[] newParagraphObjectProto = new GTParagraphObjectPrototype[paragraphObjectProto.length - 1];
					System.arraycopy(paragraphObjectProto, 0,
							newParagraphObjectProto, 0, index);
					System.arraycopy(paragraphObjectProto, index + 1,
							newParagraphObjectProto, index,
							paragraphObjectProto.length - (index + 1));
					paragraphObjectProto = newParagraphObjectProto;
					content.setParagraphEntries(newParaObjs);
				}
			} else {
				throw new EcmaScriptException(
						"Argument at position 0 is not of type Number");
			}
		} else {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}
	}

	/**
	 * Checks the index against the prototype array and returns the stored prototype. That
	 * prototype is null for a slot left empty when putParagraphObject grew the array past the old
	 * end.
	 */
	private GTParagraphObjectPrototype getParagraphObject(ESValue[] arguments)
			throws EcmaScriptException {
		int argLength = (arguments == null) ? 0 : arguments.length;

		if (argLength > 0) {
			if (arguments[0].isNumberValue()) {
				int index = arguments[0].toInt32();

				if ((index < 0) || (index >= paragraphObjectProto.length)) {
					throw new EcmaScriptException(
							"Index out of range [index < 0 | index > "
									+ (paragraphObjectProto.length - 1) + "]");
				} else {
					return getParagraphObject(index);
				}
			} else {
				throw new EcmaScriptException(
						"Argument at position 0 is not of type Number");
			}
		} else {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}

	}

	/**
	 * No range check here; an index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public GTParagraphObjectPrototype getParagraphObject(int index) {
		return paragraphObjectProto[index];
	}

	public String getText(String locale) {
		return contentWrapper.getTextContent(locale);
	}

	/**
	 * Returns only the text appended since the last reset for this locale, not the full text.
	 */
	public String getAppendedText(String locale) {
		return appendedContentWrapper.getTextContent(locale);
	}

	/**
	 * Appends the same text to the main wrapper and to the append record, so the main text stays
	 * complete while the record holds only the added part. Unlike setText, this leaves
	 * sendAsUpdate unchanged.
	 */
	protected void appendText(ESValue[] arguments) throws EcmaScriptException {
		String textContent = getTextContentFromArgs(arguments);
		String localeString = getLocaleFromArgs(arguments);
		appendText(textContent, localeString, contentWrapper);
		appendText(textContent, localeString, appendedContentWrapper);
	}

	protected void appendText(String text, String localeString,
			GTParagraphContentWrapper contentWrapper) {
		String textContent = expandPlaceholdersIfPoppingUp(text);
		contentWrapper.appendTextContent(textContent, localeString);
	}
	
	/**
	 * The start position is captured before the argument is checked, so only the first call after
	 * a reset sets it, even if that call throws.
	 */
	protected void appendParagraphObject(ESValue[] arguments)
		throws EcmaScriptException {
		setAppendedParagraphObjectStartPos();
		GTParagraphObjectPrototype gtpop = getParagraphObjectFromArgs(arguments, 0);
		if (gtpop != null) {
			appendParagraphObject(gtpop);
		} else {
			throw new EcmaScriptException(
			"GTParagraphContent.appendParagraphObject() - paragraphObject was null or undefined");
		}
	}

	/**
	 * Records the object in the append record and puts it at the current end of the main content.
	 * For example, with 3 entries it goes to index 3 and the prototype array grows to length 4. It
	 * uses the two-argument put, so the append record is not reset.
	 */
	protected void appendParagraphObject(GTParagraphObjectPrototype gtpop) {
		appendedContentWrapper.appendParagraphEntry(gtpop.getGTParagraphObject());
		putParagraphObject(getNumberObjects(), gtpop);
	}
	
	/**
	 * Later appends keep the first position, so the positions in getOperationHistory are start +
	 * i.
	 */
	private void setAppendedParagraphObjectStartPos() {
		if (appendedParagraphObjectStartPos == -1) {
			appendedParagraphObjectStartPos = contentWrapper.getNumberParagraphEntries();
		}
	}

	/**
	 * A null array from the wrapper becomes an empty list; Arrays.asList returns a fixed-size list
	 * backed by the array.
	 */
	public List<GTParagraphObject> getAppendedParagraphObjects() {
		GTParagraphObject[] objects = appendedContentWrapper.getParagraphEntries();
		if (objects == null) {
			objects = new GTParagraphObject[0];
		}
		return Arrays.asList(objects);
	}

	public List<GTParagraphObject> getParagraphObjects() {
		GTParagraphObject[] objects = content.getParagraphEntries();
		if (objects == null) {
			objects = new GTParagraphObject[0];
		}
		return Arrays.asList(objects);
	}
	
	/**
	 * Returns a new processor on every call that formats paragraph objects for the named view and
	 * locale.
	 */
	public IViewProcessor getViewProcessor(String viewname, String locale) {
		return new ParagraphViewProcessor(viewname, locale);
	}

	public int getNumberObjects() {
		return content.getNumberParagraphEntries();
	}

	private int getArgsLength(ESValue[] arguments) {
		return (arguments == null) ? 0 : arguments.length;
	}
	
	/**
	 * Replaces the append wrapper with a new one and clears the start position, so the next append
	 * records a new position.
	 */
	public void resetAppendedItems() {
		appendedContentWrapper = createAppendedContentWrapper();
		appendedParagraphObjectStartPos = -1;
	}
	

	/**
	 * True only when the appended text for the locale is neither null nor empty.
	 */
	public boolean hasAppendedText(String localeString) {
		String text = appendedContentWrapper.getTextContent(localeString);
		return (text == null || text.equals("")) ? false : true;
	}

	/**
	 * Counts only appended objects; appended text alone does not make this true.
	 */
	public boolean hasOperationHistory() {
		return getNumberOfAppendedParagraphObjects() == 0 ? false : true;
	}
	
	private int getNumberOfAppendedParagraphObjects() {
		return appendedContentWrapper.getNumberParagraphEntries();
	}

	public boolean shouldSendAsUpdate() {
		return sendAsUpdate;
	}

	/**
	 * Called by setText, putParagraphObject and removeParagraphObject: turns update sending off
	 * and discards everything appended so far.
	 */
	protected void setUnableToSendAsUpdate() {
		sendAsUpdate = false;;
		resetAppendedItems();
	}

	/**
	 * refreshComplete is the only method here that calls this.
	 */
	protected void resetSendAsUpdate() {
		sendAsUpdate = true;
	}

	private int getAppendedParagraphObjectsStartPos() {
		return appendedParagraphObjectStartPos;
	}

	/**
	 * Builds one operation per appended object, each with operation code 5 and position start + i.
	 * For example, start 3 with two appended objects gives positions 3 and 4. When no object has
	 * been appended the list is empty.
	 */
	public List<ListOperationData> getOperationHistory() {
		List<GTParagraphObject> appendedObjects = getAppendedParagraphObjects();
		int numEntries = appendedObjects.size();
		int updateStartPos = getAppendedParagraphObjectsStartPos();
		List<ListOperationData> history = new ArrayList<ListOperationData>(
				numEntries);
		for (int i = 0; i < getNumberOfAppendedParagraphObjects(); i++) {
			ListOperationData data = new ListOperationData(
					5,
					appendedObjects.get(i), updateStartPos + i);
			history.add(data);
		}
		return history;
	}

	
	/**
	 * Immutable view element holding one formatted string; it is never selected and has no option
	 * list IDs.
	 */
	static class ParagraphViewElement implements IViewElement, Serializable {
		
		private static final long serialVersionUID = -4413773147272862610L;
		
		private final String value;

		ParagraphViewElement(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}

		public boolean getSelected() {
			return false;
		}

		public String getOptionListIDs() {
			return null;
		}
	}
	
	/**
	 * Formats paragraph objects for a view, choosing for each one the locale variant that matches
	 * this processor's locale.
	 */
	static class ParagraphViewProcessor implements IViewProcessor, Serializable {
		
		private static final long serialVersionUID = -4900714910211692138L;
		
		private final String viewname;
		private final String locale;
		
		ParagraphViewProcessor(String viewname, String locale) {
			this.viewname = viewname;
			this.locale = locale;
		}
		
		/**
		 * The value must be a GTParagraphObject, or the cast throws ClassCastException. The result
		 * has five fields in this order: type, action, the matched variant's text, its URL, and
		 * the transfer form of its tag, with the character of code 28 between each pair.
		 */
		public IViewElement applyView(Object value) {
			GTParagraphObject paraObj = (GTParagraphObject) value;
			GTParagraphObject.Locale paraObjLocale = paraObj.getGTParagraphObjectLocale();
			paraObjLocale = paraObjLocale.matchGTParagraphObjectVariant(locale);
			char separator = (char) 28;
			String valueStr = "" + paraObj.getType();
			valueStr += separator;
			valueStr += paraObj.getAction();
			valueStr += separator;
			valueStr += paraObjLocale.getText();
			valueStr += separator;
			valueStr += paraObjLocale.getUrl();
			valueStr += separator;
			valueStr += HTMLTagsTeleporter.getHTMLTagTransferString(paraObjLocale
					.getTag());
			return new ParagraphViewElement(valueStr);
		}

		public String getViewName() {
			return viewname;
		}
	}

	/**
	 * After a refresh, clears the append record and turns update sending back on, so later appends
	 * form the next update.
	 */
	public void refreshComplete() {
		resetAppendedItems();
		resetSendAsUpdate();
	}

	/**
	 * Freezing is always refused; the call goes to ExceptionService.throwCannotBeFrozen, which
	 * this method declares may throw TypeError.
	 */
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}
}
