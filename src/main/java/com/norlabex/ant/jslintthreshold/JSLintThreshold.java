package com.norlabex.ant.jslintthreshold;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for failing the build if the number of JSLint
 * errors in a file exceeds the threshold for that file. Files without a
 * threshold are not checked.
 *
 */
public class JSLintThreshold extends Task {
	/**
	 * The tag for diagnostics
	 */
	private final String outputTag = this.getClass().getSimpleName();

	/**
	 * The base path used to normalise the file names in the XML JSLint output
	 * files. File names are given in the <i>name</i> attribute of a <i>testcase</i>
	 * node in an output file; they are stored using the slash delimiter (<i>/</i>)
	 * and with the supplied base path removed. Thus, this class ensures that file
	 * names in the output files and in the threshold file match.
	 */
	private String basePath;

	/**
	 * The path to folder containing the JSLint files for which the threshold
	 * breaches are to be computed
	 */
	private String scanPath;

	/**
	 * The path to file from which the threshold error counts are read. This file is
	 * rewritten at the end of the task
	 */
	private String thresholdPathName;

	/**
	 * Get the basePath property
	 *
	 * @return The value of the basePath property
	 */
	public String getBasePath() {
		return basePath;
	}

	/**
	 * Set the basePath property
	 *
	 * @param basePath The value for the basePath property
	 */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Set the scanPath property
	 *
	 * @param scanPath The value for the scanPath property
	 */
	public void setScanPath(String scanPath) {
		this.scanPath = scanPath;
	}

	/**
	 * Set the thresholdPathName property
	 *
	 * @param thresholdPathName The value for the thresholdPathName property
	 */
	public void setThresholdPathName(String thresholdPathName) {
		this.thresholdPathName = thresholdPathName;
	}

	/**
	 * Obtain the error count thresholds from the error count threshold file.
	 *
	 * @return The mapping of filenames to error count thresholds
	 */
	private Map<String, Integer> getThresholds() {
		Map<String, Integer> result = null;
		try {
			Map<String, Integer> thresholds = new HashMap<String, Integer>();
			BufferedReader bufferedReader = new BufferedReader(new FileReader(thresholdPathName));
			try {
				String line = bufferedReader.readLine();
				while (line != null) {
					String[] elements = line.split(Pattern.quote(" "));
					thresholds.put(elements[0], Integer.decode(elements[1]));
					line = bufferedReader.readLine();
				}
			} finally {
				bufferedReader.close();
			}
			result = thresholds;
		} catch (FileNotFoundException eFNF) {
			result = new HashMap<String, Integer>();
		} catch (IOException eIO) {
			eIO.printStackTrace();
		} catch (NumberFormatException eNF) {
			eNF.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This is a handler for the content of an XML JSLint output file. Only testcase
	 * tags containing failure tags are interesting. When a testcase tag is found
	 * the filename is extracted from the <i>name</i> attribute, normalised so that
	 * folder delimiters are slashes (<i>/</i>), and the base path component is
	 * removed. When a failure tag is found the text of the <i>message</i>
	 * attribute is split so that the error count can be grabbed, and the text of
	 * the failure is collected.
	 */
	private class JSLintOutputHandler extends DefaultHandler {
		/**
		 * Indicates whether the analysis was complete
		 */
		private boolean incomplete;

		/**
		 * Flag indicating whether to extract characters between element tags. This is
		 * true when parsing a failure
		 */
		private boolean extract;

		/**
		 * The output from a failure description
		 */
		private StringBuffer output;

		/**
		 * The normalised filename, without any normalised base path component, extracted
		 * from a testcase name attribute
		 */
		private String fileName;

		/**
		 * The error count extracted from the message attribute of a failure tag
		 */
		private int errorCount;

		/**
		 * Construct an instance for the error count threshold file associated with the
		 * enclosing instance
		 */
		public JSLintOutputHandler() {
			// Only provided to achieve a non-default access constructor
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			incomplete = false;
			extract = false;
			output = new StringBuffer();
			fileName = null;
			errorCount = 0;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// The failure text may span multiple lines. Find the last line and look
			// for indications that the analysis was stopped before completion
			String[] lines = output.toString().split(System.getProperty("line.separator"));
			incomplete = lines[lines.length - 1].indexOf(":Stopping.") != -1;
		}

		/**
		 * Normalise a filename for our purposes. The normalised form uses the slash (/)
		 * delimiter and is relative to the basePath. Note that the filename passed in
		 * starts with the base path.
		 *
		 * @param fileName
		 *            The file name to be normalised
		 * @return The normalised file name
		 */
		private String normaliseFilename(String fileName) {
			StringBuffer result = new StringBuffer();
			fileName = fileName.substring(getBasePath().length() + 1);
			String[] elements = fileName.split(Pattern.quote(System.getProperty("file.separator")));
			for (int i = 0; i < elements.length; i++) {
				result.append("/");
				result.append(elements[i]);
			}
			return result.toString();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (qName.equals("testcase")) {
				fileName = attributes.getValue("name");
				if (fileName == null) {
					throw (new SAXException("Expected filename attribute on testsuite node"));
				}
				fileName = normaliseFilename(fileName);
			} else if (qName.equals("failure")) {
				// We are only interested in failure elements
				extract = true;
				String message = attributes.getValue("message");
				if (message == null) {
					throw (new SAXException("Expected message attribute on failure node"));
				}
				String[] elements = message.split(Pattern.quote(" "));
				if (elements.length != 3) {
					throw (new SAXException("Expected three components to failure message"));
				}
				try {
					errorCount = Integer.parseInt(elements[1]);
				} catch (NumberFormatException eNF) {
					eNF.printStackTrace();
					throw (new SAXException("Failed to parse error count from failure message"));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (qName.equals("failure")) {
				extract = false;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// Capture the complete output when extracting
			if (extract) {
				output.append(ch, start, length);
			}
		}

		/**
		 * Return the incomplete flag
		 *
		 * @return The value of the incomplete flag
		 */
		public boolean isIncomplete() {
			return incomplete;
		}

		/**
		 * Return the normalised file name
		 *
		 * @return The value of the normalised file name
		 */
		public String getFileName() {
			return fileName;
		}

		/**
		 * Return the error count
		 *
		 * @return The value of the error count
		 */
		public int getErrorCount() {
			return errorCount;
		}
	}

	/**
	 * Count all the errors
	 *
	 * @return The map of normalised filenames to error counts
	 */
	private Map<String, Integer> computeTotalErrors() {
		Map<String, Integer> result = null;
		try {
			Map<String, Integer> totalErrors = new HashMap<String, Integer>();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities in the output files
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			JSLintOutputHandler errorParser = new JSLintOutputHandler();
			xmlReader.setContentHandler(errorParser);
			// Scan the output files
			File scanFolder = new File(scanPath);
			File[] outputFiles = scanFolder.listFiles();
			for (int i = 0; i < outputFiles.length; i++) {
				if (outputFiles[i].isFile()) {
					xmlReader.parse(new InputSource(new BufferedReader(new FileReader(outputFiles[i]))));
					// If we failed to parse the entire file we set the error
					// count to the negative of the count we obtained
					totalErrors.put(errorParser.getFileName(),
							errorParser.isIncomplete() ? -errorParser.getErrorCount() : errorParser.getErrorCount());
				}
			}
			result = totalErrors;
		} catch (FactoryConfigurationError eFC) {
			eFC.printStackTrace();
		} catch (ParserConfigurationException ePC) {
			ePC.printStackTrace();
		} catch (FileNotFoundException eFNF) {
			eFNF.printStackTrace();
		} catch (SAXException eS) {
			eS.printStackTrace();
		} catch (SecurityException eS) {
			eS.printStackTrace();
		} catch (IOException eIO) {
			eIO.printStackTrace();
		}
		return result;
	}

	/**
	 * Compute the threshold breaches
	 *
	 * @param thresholds
	 *            The set of error count thresholds indexed by filename
	 * @param totalErrors
	 *            The set of error counts indexed by filename
	 * @return The list of threshold breach messages, or the empty list
	 */
	private List<String> computeThresholdBreaches(Map<String, Integer> thresholds, Map<String, Integer> totalErrors) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, Integer> entry : totalErrors.entrySet()) {
			String fileName = entry.getKey();
			Integer threshold = thresholds.get(fileName);
			Integer errorCount = entry.getValue();
			if (threshold != null) {
				// The file was in the threshold file. If errorCount is non-negative check it
				// against the threshold. If it is negative then the JSLint analysis ended
				// early on what was previously correctly analysed so we fail the build
				if (errorCount < 0) {
					result.add(outputTag + ": " + fileName
							+ " - JSLint failed to parse entire file but was previously able to do so");
				}
				if ((errorCount >= 0) && (errorCount > threshold)) {
					result.add(outputTag + ": " + fileName + " - error count of " + errorCount
							+ " has exceeded build failure threshold of " + threshold);
				}
			}
		}
		return result;
	}

	/**
	 * Set a threshold error count value
	 *
	 * @param bufferedWriter
	 *            The writer for the file in which the threshold is saved
	 * @param pathName
	 *            The path name of the file for which the error count is being set
	 * @param count
	 *            The error count threshold for the file
	 * @throws IOException
	 *             I/O exception
	 */
	private void setThreshold(BufferedWriter bufferedWriter, String pathName, Integer count) throws IOException {
		bufferedWriter.write(pathName);
		bufferedWriter.write(" ");
		bufferedWriter.write(count.toString());
		bufferedWriter.write(System.getProperty("line.separator"));
	}

	/**
	 * Update the threshold file based on the previous contents and errors detected
	 * during the current build. The purpose of this method is to reduce the error
	 * count threshold once existing errors in a file have been removed. Files
	 * without a previous threshold are only added when their analysis was
	 * complete.
	 *
	 * @param beforeThresholds
	 *            The thresholds obtained before analysis
	 * @param afterThresholds
	 *            The error counts obtained by the analysis, negative where the
	 *            analysis stopped early
	 * @return True if the update succeeded
	 */
	private boolean setThresholds(Map<String, Integer> beforeThresholds, Map<String, Integer> afterThresholds) {
		boolean result = false;
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(thresholdPathName));
			for (Map.Entry<String, Integer> afterThresholdsEntry : afterThresholds.entrySet()) {
				String pathName = afterThresholdsEntry.getKey();
				Integer beforeCount = beforeThresholds.get(pathName);
				Integer afterCount = afterThresholdsEntry.getValue();
				if (beforeCount == null) {
					if (afterCount >= 0) {
						setThreshold(bufferedWriter, pathName, afterCount);
					}
				} else {
					if (afterCount >= 0) {
						// After analysis it was possible to analyse the entire
						// file
						if (afterCount < beforeCount) {
							// There is an improvement, set the threshold to the
							// lesser value
							setThreshold(bufferedWriter, pathName, afterCount);
						} else {
							// The error count has not improved. Keep the earlier
							// threshold
							setThreshold(bufferedWriter, pathName, beforeCount);
						}
					} else {
						// After analysis it was not possible to analyse the
						// entire file. Keep the previous threshold.
						setThreshold(bufferedWriter, pathName, beforeCount);
					}
				}
			}
			bufferedWriter.flush();
			bufferedWriter.close();
			result = true;
		} catch (IOException eIO) {
			eIO.printStackTrace();
		}
		return result;
	}

	/**
	 * Execute the Ant task
	 *
	 * @throws BuildException
	 *             Thrown if the build is to fail
	 */
	@Override
	public void execute() throws BuildException {
		// Obtain the build failure thresholds
		Map<String, Integer> thresholds = getThresholds();
		if (thresholds == null) {
			throw (new BuildException(outputTag + ": Failed to establish build failure thresholds"));
		}

		// Get total number of errors for each file in the XML output files
		Map<String, Integer> totalJSLintErrors = computeTotalErrors();
		if (totalJSLintErrors == null) {
			throw (new BuildException(outputTag + ": Failed to compute numbers of JSLint errors"));
		}

		// Get the threshold exceptions
		List<String> thresholdBreaches = computeThresholdBreaches(thresholds, totalJSLintErrors);
		if (thresholdBreaches == null) {
			throw (new BuildException(outputTag + ": Failed to compute threshold breaches"));
		}

		// Update the build failure thresholds. The threshold file is rewritten
		// even when threshold breaches exist
		if (!setThresholds(thresholds, totalJSLintErrors)) {
			throw (new BuildException(outputTag + ": Failed to update build failure thresholds"));
		}

		// Fail the build if necessary
		if (thresholdBreaches.size() > 0) {
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append(outputTag);
			exceptionMessage.append(": JSLint error count threshold breaches:");
			exceptionMessage.append(System.getProperty("line.separator"));
			Iterator<String> iThresholdBreaches = thresholdBreaches.iterator();
			while (iThresholdBreaches.hasNext()) {
				exceptionMessage.append(iThresholdBreaches.next());
				exceptionMessage.append(System.getProperty("line.separator"));
			}
			throw (new BuildException(exceptionMessage.toString()));
		}
	}
}
