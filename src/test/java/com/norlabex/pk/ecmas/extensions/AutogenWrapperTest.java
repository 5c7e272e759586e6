/*
 * Tests the AutogenWrapper generator end to end. The files of src/main/autogen are copied into a
 * temporary folder. AutogenWrapper's main then runs in a child JVM whose working directory is that
 * folder, and it must exit with 0 and print nothing. The test checks that the generated extension
 * and prototype sources contain the expected lines. It then writes a ZZZ.java declaring the
 * members they call and compiles all three with the system Java compiler against the test's
 * classpath. Last, the folder and its files are deleted.
 */
package com.norlabex.pk.ecmas.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * The wrapper generator run as its README says, in a folder holding the shipped templates: it
 * writes the extension and the prototype of its sample class as Java sources.
 */
public class AutogenWrapperTest
{
	@Test(timeout = 60000)
	public void generatorWritesTheExtensionAndThePrototypeFromTheTemplates() throws Exception
	{
		Path folder = Files.createTempDirectory("autogen");
		// The relative path only resolves when the test runs from the project root; otherwise
		// listFiles yields null.
		for (File template : new File("src/main/autogen").listFiles())
		{
			Files.copy(template.toPath(), folder.resolve(template.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		// The child uses the same java binary and classpath as this JVM, and its working directory
		// is the folder holding the templates. redirectErrorStream merges stderr into stdout, so
		// any warning also counts as output.
		Process generator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				AutogenWrapper.class.getName()).directory(folder.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe while the
		// test waits for it to exit.
		String output = new String(generator.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The child's output is the failure message, so a non-zero exit shows what it printed.
		assertEquals(output, 0, generator.waitFor());
		assertEquals("", output);

		String extension = new String(Files.readAllBytes(folder.resolve("ZZZExtension.java")), StandardCharsets.UTF_8);
		String prototype = new String(Files.readAllBytes(folder.resolve("ZZZPrototype.java")), StandardCharsets.UTF_8);
		// the outer object with its inner object, a session-based property and a class method
		assertTrue(extension, extension.contains("class JJJObject extends BuiltinFunctionObject"));
		assertTrue(extension, extension.contains("ZZZ.setDDD(session_data, propertyValue.toString());"));
		assertTrue(extension, extension.contains("return new ESString(ZZZ.CCC(session_data, arguments));"));
		assertTrue(extension, extension.contains("new ZZZPrototype(getEvaluator().getObjectPrototype(), getEvaluator())"));
		assertTrue(extension, extension.contains("evaluator.getGlobalObject().putHiddenProperty(\"ZZZ\", zZZObject);"));
		// the instance's property and method go to its implementer
		assertTrue(prototype, prototype.contains("public class ZZZPrototype extends ESObject"));
		assertTrue(prototype, prototype.contains("return new ESNumber(implementer.XXX(arguments));"));

		// both compile against the project's classes with a ZZZ holding the sample's members
		Files.write(folder.resolve("ZZZ.java"), ("package com.norlabex.pk.ecmas.extensions;\nimport FESI.Data.ESValue;\nclass GtSessionData {}\n"
				+ "class ZZZ {\n static GtSessionData allocateSessionData() { return null; }\n static String CCC(GtSessionData s, ESValue[] a) { return null; }\n"
				+ " static String getDDD(GtSessionData s) { return null; }\n static void setDDD(GtSessionData s, String v) {}\n"
				+ " static class JJJ {\n  static GtSessionData allocateSessionData() { return null; }\n  static String getKKK(GtSessionData s) { return null; }\n"
				+ "  static void setKKK(GtSessionData s, String v) {}\n  static String LLL(GtSessionData s, ESValue[] a) { return null; }\n }\n"
				+ " int XXX(ESValue[] a) { return 0; }\n String getYYY() { return null; }\n void setYYY(String v) {}\n}\n").getBytes(StandardCharsets.UTF_8));
		// getSystemJavaCompiler gives null on a runtime without a compiler, so this test needs a
		// JDK.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		// -proc:none turns off annotation processing. The test's classpath lets the generated code
		// resolve the FESI classes and the project's base classes.
		boolean compiled = javac.getTask(null, null, diagnostics, Arrays.asList("-proc:none", "-cp", System.getProperty("java.class.path")),
				null, javac.getStandardFileManager(null, null, null).getJavaFileObjects(folder.resolve("ZZZExtension.java").toFile(),
						folder.resolve("ZZZPrototype.java").toFile(), folder.resolve("ZZZ.java").toFile())).call();
		// On failure, the message lists the compiler's diagnostics.
		assertTrue(diagnostics.getDiagnostics().toString(), compiled);
		// The folder holds plain files only, so emptying it is enough before the folder itself is
		// deleted.
		for (File file : folder.toFile().listFiles())
		{
			file.delete();
		}
		folder.toFile().delete();
	}
}
