/*
 * Exposes encoding and decoding functions to the FESI script interpreter as calls on a GTEncoding
 * object. doIndirectCall matches the called name by its hash and then by the name itself, checks
 * the argument count and types, and passes plain Java values to a private helper. The blob
 * functions stream bytes through JavaMail MimeUtility transfer encodings and wrap the result in a
 * new blob from the evaluator, and the string functions do the same with the platform default
 * charset. XML escaping is hand-written, HTML uses an entity codec, URLs use UTF-8 form encoding,
 * and sanitising goes to a sanitiser chosen by a level string.
 */
package com.norlabex.pk.ecmas.extensions.io;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTEncoding;
import com.norlabex.common.security.sanitisation.IOwaspHtmlSanitiser;
import com.norlabex.common.security.sanitisation.OwaspHtmlSanitiser;
import com.norlabex.common.util.codec.HTMLEntityCodec;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.jdbc.InMemoryBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

public class GTEncodingConstructor extends BuiltinFunctionObject {
	private static final long serialVersionUID = 387172371897558859L;

	/**
	 * Read by getHTMLCodec; while it is null, each call builds a new codec.
	 */
	private HTMLEntityCodec htmlCodec;
	/**
	 * Level strings accepted by sanitiseUsingOwasp; any other value returns the text unchanged.
	 */
	private static final String SANITISATION_LEVEL_CLEAN = "sanitisation_level_clean";
	private static final String SANITISATION_LEVEL_ENCODE = "sanitisation_level_encode";

	protected GTEncodingConstructor(ESObject functionPrototype, Evaluator evaluator) {
		// Registers the function under the name GTEncoding with a declared length of 2.
		super(functionPrototype, evaluator, "GTEncoding", 2);
	}

	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return null;
	}

	public static GTEncodingConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op) {
		return new GTEncodingConstructor(op, evaluator);
	}

	public static boolean matchesTypename(String name, int nameHash) {
		// The hash is compared first, so most mismatching names are rejected before the full
		// string comparison; both must match.
		return GTEncoding.getESClassname().hashCode() == nameHash && GTEncoding.getESClassname().equals(name);
	}

	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		// A null argument array counts as zero arguments, so the count checks report the error
		// instead of dereferencing null.
		int argLength = (arguments == null) ? 0 : arguments.length;
		ESValue retval = ESUndefined.theUndefined;
		
		// Each branch tests the hash against a precomputed constant before the name, so only a
		// matching branch compares strings.
		int functionHash = functionName.hashCode();
		if (functionHash == GTEncoding.esCMdecodeHash && functionName == "decode") {
			// The blob type is checked before the count, so a non-blob first argument is reported
			// even when the count is also wrong; with no arguments this check is skipped and the
			// count check fails instead.
			if (argLength > 0 && !(arguments[0] instanceof GTBlobPrototype))
				throw new EcmaScriptException("Argument at position 0 is not of type Blob");
			
			checkNumberOfArguments(argLength, 2);
			checkArgumentIsString(arguments, 1);
			
			// The second argument names a MIME transfer encoding handed to MimeUtility, such as
			// base64 or quoted-printable.
			retval = decode((GTBlobPrototype) arguments[0], ((Object) arguments[1]).toString());
		} else if (functionHash == GTEncoding.esCMencodeHash && functionName == "encode") {
			if ((argLength > 0) && !(arguments[0] instanceof GTBlobPrototype))
				throw new EcmaScriptException("Argument at position 0 is not of type Blob");
			
			checkNumberOfArguments(argLength, 2);
			checkArgumentIsString(arguments, 1);
			
			retval = encode((GTBlobPrototype) arguments[0], ((Object) arguments[1]).toString());
		} else if (functionHash == GTEncoding.esCMdecodeStringHash && functionName == "decodeString") {
			checkTwoArgumentsBothOfTypeString(argLength, arguments);
			
			retval = decodeString(((Object) arguments[0]).toString(), ((Object) arguments[1]).toString());
		} else if (functionHash == GTEncoding.esCMencodeStringHash && functionName == "encodeString") {
			checkTwoArgumentsBothOfTypeString(argLength, arguments);

			retval = encodeString(((Object) arguments[0]).toString(), ((Object) arguments[1]).toString());
		} else if (functionHash == GTEncoding.esCMencodeXMLHash && functionName.equals("encodeXML")) {
			checkSingleArgumentOfTypeString(argLength, arguments);
			
			retval = new ESString(encodeXML(((Object) arguments[0]).toString()));
		} else if (functionHash == GTEncoding.esCMdecodeXMLHash && functionName.equals("decodeXML")) {
			checkSingleArgumentOfTypeString(argLength, arguments);
			
			retval = new ESString(decodeXML(((Object) arguments[0]).toString()));
		} else if (functionHash == GTEncoding.esCMencodeHTMLHash && functionName.equals("encodeHTML")) {
			// encodeHTML and decodeHTML validate their own arguments through ArgumentsValidator
			// instead of the local checks.
			return encodeHTML(arguments);
		} else if (functionHash == GTEncoding.esCMdecodeHTMLHash && functionName.equals("decodeHTML")) {
			return decodeHTML(arguments);
		} else if (functionHash == GTEncoding.esCMencodeURLHash && functionName.equals("encodeURL")) {
			checkSingleArgumentOfTypeString(argLength, arguments);
			
			return new ESString(encodeURL(((Object) arguments[0]).toString()));
		} else if (functionHash == GTEncoding.esCMdecodeURLHash && functionName.equals("decodeURL")) {
			checkSingleArgumentOfTypeString(argLength, arguments);
			
			return new ESString(decodeURL(((Object) arguments[0]).toString()));
		} else if (functionHash == GTEncoding.esCMsanitiseUsingOwaspHash && functionName.equals("sanitiseUsingOwasp")) {
			checkTwoArgumentsBothOfTypeString(argLength, arguments);
			
			// The second argument selects the sanitisation level described at sanitiseUsingOwasp.
			return new ESString(sanitiseUsingOwasp(((Object) arguments[0]).toString(), ((Object) arguments[1]).toString()));
		} else {
			// Any other name goes to the inherited handler.
			return super.doIndirectCall(evaluator, target, functionName, arguments);
		}

		return retval;
	}

	private void checkSingleArgumentOfTypeString(int argLength, ESValue[] arguments) throws EcmaScriptException {
		checkNumberOfArguments(argLength, 1);
		checkArgumentIsString(arguments, 0);
	}

	private void checkTwoArgumentsBothOfTypeString(int argLength, ESValue[] arguments) throws EcmaScriptException {
		checkNumberOfArguments(argLength, 2);
		checkArgumentIsString(arguments, 0);
		checkArgumentIsString(arguments, 1);
	}

	private void checkArgumentIsString(ESValue[] arguments, int argumentPositionForCheck) throws EcmaScriptException {
		// Only the type is checked, so callers must confirm the count first or an index past the
		// end throws ArrayIndexOutOfBoundsException.
		if (!arguments[argumentPositionForCheck].isStringValue()) {
			throw new EcmaScriptException("Argument at position " + argumentPositionForCheck + " is not of type String");
		}
	}

	private void checkNumberOfArguments(int argLength, int expectedNumberOfArguments) throws EcmaScriptException {
		// The count must match exactly; extra arguments are rejected, not ignored.
		if ((argLength != expectedNumberOfArguments)) {
			throw new EcmaScriptException("Wrong number of arguments supplied");
		}
	}
	
	private String encodeURL(String url) throws EcmaScriptException {
		String encodedString = "";
		try {
			// Form-style encoding turns a space into '+', so "a b&c" becomes "a+b%26c".
			encodedString = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EcmaScriptException("Unsupported Character Encoding");
		}
		return encodedString;
	}
	
	private String decodeURL(String url) throws EcmaScriptException {
		String encodedString = "";
		try {
			// Reverses encodeURL: '+' decodes to a space, and a malformed escape such as "%zz"
			// throws IllegalArgumentException, which is not caught here.
			encodedString = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EcmaScriptException("Unsupported Character Encoding");
		}
		return encodedString;
	}

	private ESValue decode(GTBlobPrototype gtblob, String encoding) throws EcmaScriptException {
		Blob blob = (Blob) gtblob.toJavaObject();

		InputStream stream;

		try {
			InputStream eStream = blob.getBinaryStream();

			// The decoding stream wraps the blob's stream, so bytes are decoded as they are read;
			// an unknown encoding name raises MessagingException, which is rethrown as a script
			// error.
			stream = MimeUtility.decode(eStream, encoding);
		} catch (SQLException sqle) {
			throw new EcmaScriptException(sqle.toString(), sqle);
		} catch (MessagingException me) {
			throw new EcmaScriptException(me.toString(), me);
		}

		InMemoryBlob imBlob = new InMemoryBlob(stream);
		return ((GtEvaluator) getEvaluator()).newBlob(imBlob);
	}

	private ESValue encode(GTBlobPrototype gtblob, String encoding) throws EcmaScriptException {
		Blob blob = (Blob) gtblob.toJavaObject();
		InputStream bis;
		InMemoryBlob originalStream;

		try {
			// The in-memory blob serves as the output sink: MimeUtility writes encoded bytes into
			// it, and the same object is returned as the new blob.
			originalStream = new InMemoryBlob();

			OutputStream wrappedStream = MimeUtility.encode(originalStream, encoding);

			bis = blob.getBinaryStream();
			int b;
			// Copies byte by byte; read returns 0 to 255, or -1 at the end, and the cast keeps the
			// low eight bits.
			while ((b = bis.read()) != -1) {
				wrappedStream.write(((byte) b));
			}
			// Flushing pushes buffered encoded output into originalStream before it is wrapped and
			// returned.
			wrappedStream.flush();

		} catch (SQLException sqle) {
			throw new EcmaScriptException(sqle.toString(), sqle);
		} catch (MessagingException me) {
			throw new EcmaScriptException(me.toString(), me);
		} catch (IOException ioe) {
			throw new EcmaScriptException(ioe.toString(), ioe);
		}

		return ((GtEvaluator) getEvaluator()).newBlob(originalStream);
	}

	/**
	 * Replaces the five XML special characters. For example, "a<b & 'c'" becomes "a&lt;b &amp;
	 * &apos;c&apos;".
	 */
	public String encodeXML(String xmlString) {
		String encodedChar = null;

		int stringLength = xmlString.length();
		// Empty input returns early; a null input throws NullPointerException at length().
		if (stringLength == 0) {
			return "";
		}

		StringBuilder encoded = new StringBuilder(stringLength);

		for (int i = 0; i < stringLength; i++) {
			char c = xmlString.charAt(i);
			// Characters without an entity are copied as they are, and '&' is itself escaped, so
			// encoding '<' twice gives "&amp;lt;".
			encodedChar = getEntityRef(c);
			if (encodedChar != null) {
				encoded = encoded.append(encodedChar);
			} else {
				encoded = encoded.append(c);
			}
		}
		return encoded.toString();
	}

	/**
	 * Splits on '&' and restores only lt, gt, quot and apos. Any other token, including "amp;", is
	 * copied back with its '&'. For example, "x&lt;y&amp;z" becomes "x<y&amp;z".
	 */
	public String decodeXML(String encodedXMLString) {
		System.out.println("JavaBean: " + encodedXMLString);
		StringBuilder decoded = new StringBuilder();
		StringTokenizer tokeniser = new StringTokenizer(encodedXMLString, "&");

		// text before the first '&' is copied unchanged
		if (tokeniser.hasMoreTokens() && !encodedXMLString.startsWith("&")) {
			decoded.append(tokeniser.nextToken());
		}

		while (tokeniser.hasMoreTokens()) {
			String token = tokeniser.nextToken();

			if (token.startsWith("lt;")) {
				// The entity name and its ';' are stripped, and the rest of the token is the text
				// up to the next '&'; the token "lt;y" gives "<y".
				decoded.append("<").append(token.substring(3));
			} else if (token.startsWith("gt;")) {
				decoded.append(">").append(token.substring(3));
			} else if (token.startsWith("quot;")) {
				decoded.append("\"").append(token.substring(5));
			} else if (token.startsWith("apos;")) {
				decoded.append("'").append(token.substring(5));
			} else {
				decoded.append("&" + token);
			}
		}
		return decoded.toString();
	}

	/**
	 * Takes an int, so a char widens into it; returns null for any character that needs no
	 * escaping.
	 */
	private String getEntityRef(int c) {
		switch (c) {
		case '>':
			return "&gt;";
		case '<':
			return "&lt;";
		case '"':
			return "&quot;";
		case '\'':
			return "&apos;";
		case '&':
			return "&amp;";
		}
		return null;
	}

	private ESValue decodeString(String text, String encoding) throws EcmaScriptException {
		try {
			// getBytes uses the platform default charset, and each decoded byte is appended as one
			// char with the same value 0 to 255, with no charset decoding.
			InputStream sis = new ByteArrayInputStream(text.getBytes());
			InputStream coded = MimeUtility.decode(sis, encoding);
			StringBuilder res = new StringBuilder(text.length());
			int b;
			while ((b = coded.read()) != -1) {
				res.append((char) b);
			}
			return new ESString(res.toString());
		} catch (Throwable t) {
			throw new EcmaScriptException(t.toString(), t);
		}
	}

	private ESValue encodeString(String text, String encoding) throws EcmaScriptException {
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream(100);
			OutputStream out = MimeUtility.encode(byteArray, encoding);
			// The text becomes bytes in the platform default charset and is written through the
			// encoder into byteArray.
			out.write(text.getBytes());
			out.flush();
			// toString decodes the encoded bytes with the default charset; base64 and
			// quoted-printable produce ASCII, so nothing is lost for them.
			return new ESString(byteArray.toString());
		} catch (Throwable t) {
			throw new EcmaScriptException(t.toString(), t);
		}

	}
	
	private ESValue encodeHTML(ESValue[] arguments) throws EcmaScriptException {
		// Argument checking is delegated to ArgumentsValidator, with ESString as the expected
		// type.
		ArgumentsValidator.checkArguments("encodeHTML", arguments, ESString.class);

		String encodedHTMLString = encodeHTML(((Object) arguments[0]).toString());
		return ESString.valueOf(encodedHTMLString);
	}

	private ESValue decodeHTML(ESValue[] arguments) throws EcmaScriptException {
		ArgumentsValidator.checkArguments("decodeHTML", arguments, ESString.class);
		
		String htmlString = decodeHTML(((Object) arguments[0]).toString());
		return ESString.valueOf(htmlString);
	}

	private String encodeHTML(String htmlString) {
		return getHTMLCodec().encode(htmlString);
	}
	
	private String decodeHTML(String encodedHTMLString) {
		return getHTMLCodec().decode(encodedHTMLString);
	}

	private HTMLEntityCodec getHTMLCodec() {
		if (htmlCodec == null) {
			return new HTMLEntityCodec();
		}
		
		return htmlCodec;
	}

	private String sanitiseUsingOwasp(String text, String sanitisationLevel) {
		IOwaspHtmlSanitiser owaspHtmlSanitiser = getOwaspHtmlSanitiser();
		// An unrecognised level leaves the text unchanged, because neither branch runs.
		String sanitisedString = text;
		
		try{
			// The level must equal one of the constants exactly, case included.
			if (sanitisationLevel.equals(SANITISATION_LEVEL_CLEAN)){
				sanitisedString = owaspHtmlSanitiser.cleanHtmlValue(text);
			}
			else if(sanitisationLevel.equals(SANITISATION_LEVEL_ENCODE)){
				sanitisedString = owaspHtmlSanitiser.encodeHtmlValue(text);
			}
		}
		catch (Exception e){
			ShipsLog.out.asDebug("Exception thrown when attending to sanitise string: " + text + " " + "Exception: " + e.getMessage());
			sanitisedString = "Text cannot be displayed. Contact system administrator.";
		}
				
		return sanitisedString;
	}
	
	/**
	 * Package-private and non-static, so a subclass can override it to supply another sanitiser; a
	 * new one is created on every call.
	 */
	IOwaspHtmlSanitiser getOwaspHtmlSanitiser(){
		return new OwaspHtmlSanitiser();
	}
}
