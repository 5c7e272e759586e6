/*
 * Writes DOM elements, documents and fragments, or SAX events, as markup to a Writer, or to an
 * OutputStream wrapped for the format's encoding. An output must be set before prepare runs. Each
 * serialize call runs prepare first, as do asDocumentHandler and asContentHandler, and prepare
 * builds a fresh Printer that the SAX callbacks then share. Text passes through printText and
 * printEscaped, which use the subclass's entity names and otherwise write a character directly or
 * as a hexadecimal reference. Printer keeps the first write error, and finish or endDocument
 * rethrows it after flushing.
 */
package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Base of the markup serializers: writes DOM nodes or SAX events to a character or byte stream,
 * escaping text for the output encoding. Subclasses write the elements and name the entity
 * references.
 */
public abstract class BaseMarkupSerializer implements ContentHandler, DocumentHandler, DOMSerializer, Serializer {

	/**
	 * Never null: both the constructor and setOutputFormat fall back to a default OutputFormat.
	 */
	protected OutputFormat _format;

	protected Printer _printer;

	/**
	 * writer and output are exclusive, since each setter clears the other. prepare builds writer
	 * from output once, and later prepare calls reuse that writer.
	 */
	private Writer writer;

	private OutputStream output;

	/**
	 * Set only by prepare and read by printEscaped, so escaped text can be printed only after
	 * prepare.
	 */
	private EncodingInfo encodingInfo;

	protected BaseMarkupSerializer(OutputFormat format) {
		_format = format != null ? format : new OutputFormat();
	}

	/** @return the entity reference name for the character, or null to write it as it is */
	protected abstract String getEntityRef(int ch);

	protected abstract void serializeElement(Element elem) throws IOException;

	public void setOutputByteStream(OutputStream output) {
		this.output = output;
		this.writer = null;
	}

	public void setOutputCharStream(Writer writer) {
		this.writer = writer;
		this.output = null;
	}

	public void setOutputFormat(OutputFormat format) {
		_format = format != null ? format : new OutputFormat();
	}

	/**
	 * The SAX views prepare eagerly so that events can print at once. asDOMSerializer does not,
	 * because each serialize call prepares for itself.
	 */
	public DocumentHandler asDocumentHandler() throws IOException {
		prepare();
		return this;
	}

	public ContentHandler asContentHandler() throws IOException {
		prepare();
		return this;
	}

	public DOMSerializer asDOMSerializer() throws IOException {
		return this;
	}

	/**
	 * Makes the printer for the output set.
	 */
	protected void prepare() throws IOException {
		encodingInfo = _format.getEncodingInfo();
		if (writer == null) {
			if (output == null) {
				throw new IOException("No output set for the serializer");
			}
			writer = encodingInfo.getWriter(output);
		}
		// A new Printer per prepare resets the indentation and drops any write error kept from an
		// earlier run.
		_printer = new Printer(writer, _format.getIndent());
	}

	public void serialize(Element elem) throws IOException {
		prepare();
		serializeElement(elem);
		finish();
	}

	public void serialize(Document doc) throws IOException {
		prepare();
		// A document without a root element is still prepared and flushed, and writes nothing.
		if (doc.getDocumentElement() != null) {
			serializeElement(doc.getDocumentElement());
		}
		finish();
	}

	public void serialize(DocumentFragment frag) throws IOException {
		prepare();
		for (Node n = frag.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only element children are written; text, comments and other nodes directly in the
			// fragment are skipped.
			if (n instanceof Element) {
				serializeElement((Element) n);
			}
		}
		finish();
	}

	/**
	 * Flushing comes before the check, so an error from the flush itself is reported too. An error
	 * from any earlier write only surfaces here.
	 */
	private void finish() throws IOException {
		_printer.flush();
		if (_printer.getException() != null) {
			throw _printer.getException();
		}
	}

	/**
	 * Writes text, escaped unless unescaped is true; without preserveSpace each run of white space
	 * becomes one space.
	 */
	protected void printText(char[] chars, int start, int length, boolean preserveSpace, boolean unescaped)
			throws IOException {
		// Folds each whitespace run into one space: with preserveSpace false, "a \t\nb" prints "a
		// b", and leading whitespace also becomes one space.
		boolean inSpace = false;
		for (int i = start; i < start + length; i++) {
			char c = chars[i];
			if (!preserveSpace && Character.isWhitespace(c)) {
				if (!inSpace) {
					_printer.printText(' ');
				}
				inSpace = true;
				continue;
			}
			inSpace = false;
			// Unescaped text goes out char by char, markup characters such as '<' included.
			if (unescaped) {
				_printer.printText(c);
			} else if (Character.isHighSurrogate(c) && i + 1 < start + length && Character.isLowSurrogate(chars[i + 1])) {
				// A valid surrogate pair is joined into one code point and i skips the low half,
				// so getEntityRef and the escape see one value. A lone surrogate goes on as a
				// single char.
				printEscaped(Character.toCodePoint(c, chars[++i]));
			} else {
				printEscaped(c);
			}
		}
	}

	protected void printText(String text, boolean preserveSpace, boolean unescaped) throws IOException {
		printText(text.toCharArray(), 0, text.length(), preserveSpace, unescaped);
	}

	protected void printEscaped(int ch) throws IOException {
		// A subclass's entity name wins over every other form: a name "amp" for '&' prints
		// "&amp;".
		String ref = getEntityRef(ch);
		if (ref != null) {
			_printer.printText('&');
			_printer.printText(ref);
			_printer.printText(';');
		} else if ((ch >= ' ' || ch == '\n' || ch == '\r' || ch == '\t') && encodingInfo.isPrintable(ch)) {
			// Written directly only when it is not a control character other than newline, return
			// or tab, and the encoding can print it.
			_printer.printText(new String(Character.toChars(ch)));
		} else {
			// Everything else becomes a hexadecimal reference: character 7 with no entity name
			// prints "&#x7;".
			_printer.printText("&#x" + Integer.toHexString(ch) + ";");
		}
	}

	public void characters(char[] chars, int start, int length) throws SAXException {
		try {
			printText(chars, start, length, _format.getPreserveSpace(), false);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Ignorable whitespace is handled like other text, so the same preserveSpace setting folds or
	 * keeps it.
	 */
	public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
		characters(chars, start, length);
	}

	/**
	 * The locator, document start and prefix mappings need no output, so these callbacks do
	 * nothing.
	 */
	public void setDocumentLocator(Locator locator) {
	}

	public void startDocument() throws SAXException {
	}

	/**
	 * Unlike finish, this wraps a kept write error in SAXException, since SAX callbacks can throw
	 * only that.
	 */
	public void endDocument() throws SAXException {
		_printer.flush();
		if (_printer.getException() != null) {
			throw new SAXException(_printer.getException());
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
		// Target and data are written unescaped; null or empty data gives "<?target?>".
		_printer.printText("<?" + target + (data != null && data.length() > 0 ? " " + data : "") + "?>");
	}

	public void skippedEntity(String name) throws SAXException {
		// The skipped entity is written back as a reference to its name, unescaped.
		_printer.printText("&" + name + ";");
	}

	/**
	 * Writes to the serializer's output and keeps the first IOException instead of throwing it.
	 */
	protected static class Printer implements IPrinter {

		private final Writer out;

		private final int indentSize;

		private int thisIndent = 0;

		private int nextIndent = 0;

		/**
		 * Once set, every later printText and flush call does nothing, so output stops at the
		 * first failure until the serializer checks for it.
		 */
		private IOException exception;

		Printer(Writer out, int indentSize) {
			this.out = out;
			this.indentSize = indentSize;
		}

		public void printText(String text) {
			if (exception == null) {
				try {
					out.write(text);
				} catch (IOException e) {
					exception = e;
				}
			}
		}

		public void printText(char c) {
			if (exception == null) {
				try {
					out.write(c);
				} catch (IOException e) {
					exception = e;
				}
			}
		}

		/**
		 * Breaks lines only when the format asks for indentation and space is not preserved. The
		 * new line then starts with nextIndent spaces.
		 */
		public void breakLine(boolean preserveSpace) throws IOException {
			if (indentSize > 0 && !preserveSpace) {
				printText('\n');
				for (int i = 0; i < nextIndent; i++) {
					printText(' ');
				}
				thisIndent = nextIndent;
			}
		}

		/**
		 * No line buffer is kept, so flushing a line flushes the writer, and preserveSpace plays
		 * no part.
		 */
		public void flushLine(boolean preserveSpace) throws IOException {
			flush();
		}

		public void setNextIndent(int indent) {
			// Negative indents are clamped: setNextIndent(-2) stores 0.
			nextIndent = Math.max(0, indent);
		}

		public void setThisIndent(int indent) {
			thisIndent = Math.max(0, indent);
		}

		public void flush() {
			if (exception == null) {
				try {
					out.flush();
				} catch (IOException e) {
					exception = e;
				}
			}
		}

		public IOException getException() {
			return exception;
		}
	}
}
