/*
 * Gives stream-function tests shared fixtures: reader and writer factories that fail on creation,
 * fail on use, feed fixed input and check written text, or check the open mode, plus helpers that
 * build and run OpenStream and CloseStream statements against the shared context. Parameters are
 * always added in the order name, descriptor, mode. setUp swaps the context's log for a jMock ILog
 * proxy and tearDown puts the earlier log back, so logging during a test goes to m_logMock.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.types.LiteralValue;
import com.norlabex.pk.tpl.types.TplException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Assert;

import org.jmock.Mock;

public abstract class StreamTestCase extends CallStatementTestCase {

	/**
	 * The proxy of this mock is the context's log during each test, so subclasses set their
	 * logging expectations on it.
	 */
	protected Mock			m_logMock;
	/**
	 * Log that was installed before setUp, restored in tearDown.
	 */
	protected ILog			m_oldLog;

	/**
	 * Both creation methods throw FileNotFoundException, so the failure happens when the stream is
	 * opened rather than when it is read or written.
	 */
	protected static class ExceptionOnCreationFactory implements ReaderWriterFactory {
		@Override
		public java.io.Reader createReader(String descriptor) throws IOException {
			throw new FileNotFoundException();
		}
		@Override
		public java.io.Writer createWriter(String descriptor, String mode) throws IOException {
			throw new FileNotFoundException();
		}
	}

	/**
	 * Creation succeeds, but the first read or write throws IOException with fixed text, so tests
	 * can check how a failure on an already opened stream is reported.
	 */
	protected static class ExceptionOnUseFactory implements ReaderWriterFactory {
		@Override
		public Reader createReader(String descriptor) {
			return new Reader() {
				@Override
				public void close() {
				}
				@Override
				public int read(char[] cbuf, int off, int len) throws IOException {
					throw new IOException("Text of read IO Exception");
				}
			};
		}
		@Override
		public Writer createWriter(String descriptor, String mode) {
			return new Writer() {
				@Override
				public void close() {
				}
				@Override
				public void flush() {
				}
				@Override
				public void write(char[] cbuf, int off, int len) throws IOException {
					throw new IOException("Text of write IO Exception");
				}
			};
		}
	}

	/**
	 * Reading yields the reader string, while writing checks each char-array write call against
	 * the whole expected writer string, so text split across several calls would fail the
	 * assertion.
	 */
	protected class TestFactory implements ReaderWriterFactory {
		
		String m_readerString;
		String m_writerString;
		
		public TestFactory() {
			// The no-argument form gives readers empty input.
			m_readerString = "";
		}
		
		public TestFactory(String readerString, String writerString) {
			m_readerString = readerString;
			m_writerString = writerString;
		}
		
		@Override
		public Reader createReader(String descriptor) {
			return new StringReader(m_readerString);
		}
		@Override
		public Writer createWriter(String descriptor, String mode) {
			return new StringWriter() {
				@Override
				public void write(char[] cbuf, int off, int len) {
					Assert.assertEquals(
						"Written string not what was expected",
						m_writerString,
						new String(cbuf, off, len));
				}
			};
		}
	}
	
	/**
	 * Checks only the mode handed to createWriter, and its readers return the descriptor text
	 * itself.
	 */
	protected static class WriterModeFactory implements ReaderWriterFactory {
		public WriterModeFactory(String mode) {
			m_mode = mode;
		}
		private final String m_mode;
		@Override
		public Reader createReader(String descriptor) {
			return new StringReader(descriptor);
		}
		@Override
		public Writer createWriter(String descriptor, String mode) {
			Assert.assertEquals("Mode not what was expected", m_mode, mode);
			return new StringWriter();
		}
	}

	public StreamTestCase(String name) {
		super(name);
	}

	/*****************************************************************************
	 * Adds the given stream descriptor with the given name and mode
	 * as parameters to the passed statement.
	 */
	protected void addParams(OpenStream opener, String name, String descriptor, String mode)
		throws ParseException {
		
		opener.addParam(new LiteralValue(name));
		opener.addParam(new LiteralValue(descriptor));
		opener.addParam(new LiteralValue(mode));
	}
	/*****************************************************************************
	 * Sets the STREAM.NEWLINE dictionary item to the given value.
	 */
	protected void setNewLine(String newLineStr) throws TplException {
		IDictionaryItem newLine = m_dictionary.getItem("STREAM", "NEWLINE");
		newLine.setValue(newLineStr);
	}
	/*****************************************************************************
	 * Builds an OpenStream for the given mode and name and descriptor
	 * using the given newline flag.
	 */
	protected OpenStream buildOpenStream(String mode, String name, String descriptor, boolean newLine)
		throws TplException, ParseException {

		OpenStream opener = new OpenStream(new WriterModeFactory(mode));
		// Y or N is written to STREAM.NEWLINE before the parameters are added, and the returned
		// statement has not been executed yet.
		setNewLine(newLine ? "Y" : "N");
		addParams(opener, name, descriptor, mode);

		return opener;
	}

	/*****************************************************************************
	 * Executes an OpenStream for the given factory and mode and name and descriptor.
	 */
	protected void executeOpen(ReaderWriterFactory testFactory, String name, String descriptor, String mode)
		throws ParseException, TplException {

		// Unlike buildOpenStream, this runs the statement right away against m_context with
		// whatever factory the test passes.
		OpenStream openFun = new OpenStream(testFactory);
		addParams(openFun, name, descriptor, mode);

		openFun.execute(m_context);
	}
	/*****************************************************************************
	 * Executes a CloseStream for the stream with the given name.
	 */
	protected void executeClose(String name) throws ParseException, TplException {

		CloseStream closeFun = new CloseStream();
		closeFun.addParam(new LiteralValue(name));

		closeFun.execute(m_context);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		m_logMock = new Mock(ILog.class);
		// setLog returns the log it replaced, which is kept so tearDown can restore it.
		m_oldLog = m_context.setLog((ILog) m_logMock.proxy());
	}

	@Override
	protected void tearDown() throws Exception {
		m_context.setLog(m_oldLog);
		super.tearDown();
	}

}
