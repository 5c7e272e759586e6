/*
 * Generates two Java source files in the working directory, <Classname>Extension.java and
 * <Classname>Prototype.java, from an AutogenClassDef. It fills ten ".tmpl" text templates, which
 * are read once into static fields, and writes the property and method dispatch code directly.
 * writeTemplate copies a template and replaces each <TAG> with the text of the Sub that has that
 * tag. writeExtension emits the class-level side: class methods, class variables, and inner
 * classes as nested BuiltinFunctionObject subclasses. writePrototype emits the instance side,
 * where every generated call goes to "implementer". Both methods open, write through and close the
 * shared outf field, so they must run one after the other, never interleaved.
 */
package com.norlabex.pk.ecmas.extensions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

/** Writes the Extension and Prototype Java sources for a class definition,
  * filling in the ".tmpl" template files.
  */
public class AutogenWrapper {
  /**
   * Template texts shared by all instances; they stay null until readTemplates succeeds, and the
   * constructor uses that to load them only once.
   */
  private static String ClassMethodTmpl = null;
  private static String ConstructorHeaderTmpl = null;
  private static String HeaderExtTmpl = null;
  private static String InitExtTmpl = null;
  private static String InstanceMethodTmpl = null;
  private static String PropertyBitsTmpl = null;
  private static String DoIndirectCallTmpl = null;
  private static String DoConstructInnerTmpl = null;
  private static String DoConstructTmpl = null;
  private static String ProtoHeaderTmpl = null;

  /**
   * Writer for the file being generated right now; writeExtension and writePrototype each replace
   * it, and every write helper goes through it.
   */
  private BufferedWriter outf;
  private final AutogenClassDef classdef;

  /**
   * The two states of the character scanner in writeTemplate.
   */
  private final static int OUTSIDE_TAG = 0, INSIDE_TAG = 1;

  public AutogenWrapper(AutogenClassDef val) throws IOException, FileNotFoundException {
    // Only ProtoHeaderTmpl is checked, because readTemplates assigns it last and it then stands
    // for all ten templates.
    if(ProtoHeaderTmpl == null)
      readTemplates();
    classdef = val;
  }

  /**
   * Reads "<filename>.tmpl", resolved against the working directory, line by line, so every line
   * ending becomes '\n' and a '\n' follows even the last line; for example "a\r\nb" comes back as
   * "a\nb\n".
   */
  private static String readTemplateFile(String filename)
    throws FileNotFoundException, IOException {
    StringWriter sw = new StringWriter();
    FileReader fr = new FileReader(filename + ".tmpl");
    BufferedReader br = new BufferedReader(fr);
    try {
      String s;
      while((s = br.readLine()) != null) {
        sw.write(s);
        sw.write('\n');
      }
    } finally {
      br.close();
      sw.close();
    }
    return sw.toString();
  }

  /**
   * If one of these reads throws, the templates read before it stay set but ProtoHeaderTmpl stays
   * null, so the next construction reads all ten again.
   */
  private static void readTemplates()
    throws FileNotFoundException, IOException {
    ClassMethodTmpl = readTemplateFile("ClassMethod");
    ConstructorHeaderTmpl = readTemplateFile("ConstructorHeader");
    HeaderExtTmpl = readTemplateFile("HeaderExt");
    InitExtTmpl = readTemplateFile("InitExt");
    InstanceMethodTmpl = readTemplateFile("InstanceMethod");
    PropertyBitsTmpl = readTemplateFile("PropertyBits");
    DoIndirectCallTmpl = readTemplateFile("DoIndirectCall");
    DoConstructInnerTmpl = readTemplateFile("DoConstructInner");
    DoConstructTmpl = readTemplateFile("DoConstruct");
    ProtoHeaderTmpl = readTemplateFile("ProtoHeader");
  }

  /**
   * Pairs a tag name with its replacement text; getReplacement is called each time the tag
   * appears, so subclasses may build the text at that moment.
   */
  abstract class Sub {
    private String tag;

    public String getTag() {
      return tag;
    }

    public void setTag(String val) {
      tag = val;
    }

    public abstract String getReplacement();
  }

  /**
   * Fixed replacement text that setReplacement can change between template passes, so one Sub
   * array can be reused for a whole list of fields.
   */
  private class SimpleSub extends Sub {
    private String replacement;

    public SimpleSub(String tag, String val) {
      setTag(tag);
      replacement = val;
    }

    public String getReplacement() {
      return replacement;
    }

    public void setReplacement(String val) {
      replacement = val;
    }
  }

  /**
   * Linear search in which the first Sub with an equal tag wins; if no Sub matches, nothing is
   * written and the tag simply disappears from the output.
   */
  private void writeReplacement(String tag, Sub[] subs) throws IOException {
    for(int i=0; i<subs.length; i++)
      if(tag.equals(subs[i].getTag())) {
        outf.write(subs[i].getReplacement());
        return;
      }
  }

  /**
   * Every '<' starts a tag and the next '>' ends it, and neither bracket is copied; for example
   * "class <CLASSNAME>Object" with CLASSNAME = "ZZZ" becomes "class ZZZObject". A '<' inside a tag
   * becomes part of the tag name, and text after an unclosed '<' at the end of the template is
   * dropped.
   */
  private void writeTemplate(String template, Sub[] subs) throws IOException {
    int len = template.length();
    int state = OUTSIDE_TAG;
    StringBuilder current_tag = new StringBuilder();

    for(int i=0; i<len; i++) {
      char c = template.charAt(i);
      switch(state) {
      case OUTSIDE_TAG:
        if(c == '<') {
          state = INSIDE_TAG;
          current_tag.setLength(0);
        } else {
          outf.write(c);
        }
        break;
      case INSIDE_TAG:
        if(c == '>') {
          writeReplacement(current_tag.toString(), subs);
          state = OUTSIDE_TAG;
        } else
          current_tag.append(c);
        break;
      }
    }
  }

  /**
   * Slot 0 is always CLASSNAME; callers must fill every other slot before calling writeTemplate,
   * because writeReplacement calls getTag on each entry.
   */
  private Sub[] createSubs(int length, String classname) {
    Sub[] subs = new Sub[length];
    subs[0] = new SimpleSub("CLASSNAME", classname);
    return subs;
  }

  private void writeClassInstanceTemplate(String template,
    AutogenClassDef the_class) throws IOException {
    Sub[] subs = createSubs(2, the_class.getClassname());
    subs[1] = new SimpleSub("INSTANCENAME", the_class.getInstancename());
    writeTemplate(template, subs);
  }

  /**
   * For name "DDD" this emits "DDDstring = ("DDD").intern()" and "DDDhash = DDDstring.hashCode()".
   * The generated dispatch code tests these two constants, and sb is cleared before each line
   * because it is shared scratch space.
   */
  private void writeInternString(String name, StringBuilder sb)
    throws IOException {
    sb.setLength(0);
    sb.append("  private static final String ");
    sb.append(name);
    sb.append("string = (\"");
    sb.append(name);
    sb.append("\").intern();\n");
    outf.write(sb.toString());
    sb.setLength(0);
    sb.append("  private static final int ");
    sb.append(name);
    sb.append("hash = ");
    sb.append(name);
    sb.append("string.hashCode();\n");
    outf.write(sb.toString());
  }

  /**
   * All names written into one file become fields in the same scope, so a name that repeats across
   * these lists would produce duplicate declarations.
   */
  private void writeInternStrings(AutogenFieldDef[] defs,
    StringBuilder sb) throws IOException {
    for(int i=0; i<defs.length; i++) {
      writeInternString(defs[i].getName(), sb);
    }
  }

  /**
   * The first clause (count 0) opens a plain "if"; each later clause first closes the previous
   * block with "} else". The caller gets back an emptied builder for the clause body and must
   * close the final block itself.
   */
  private StringBuilder writePropertyClause(String name, int count)
    throws IOException {
    StringBuilder sb = new StringBuilder(64);
    if(count > 0)
      sb.append("      } else ");
    else
      sb.append("      ");
    sb.append("if (hash==");
    sb.append(name);
    sb.append("hash && propertyName.equals(");
    sb.append(name);
    sb.append("string)) {\n");
    outf.write(sb.toString());
    sb.setLength(0);
    return sb;
  }

  /**
   * For the session-based string field DDD of ZZZ the body is "return new
   * <esValue()>(ZZZ.getDDD(session_data));"; other fields call the getter with no arguments.
   */
  private void writePropertyGets(AutogenFieldDef[] defs, String classname)
    throws IOException {
    int nprops = 0;
    for(int i=0; i<defs.length; i++) {
      StringBuilder sb = writePropertyClause(defs[i].getName(), nprops);
      sb.append("      return new ");
      sb.append(defs[i].esValue());
      sb.append("(");
      sb.append(classname);
      sb.append(".get");
      sb.append(defs[i].getName());
      if(defs[i].getSessionBased())
        sb.append("(session_data)");
      else
        sb.append("()");
      sb.append(");\n");
      outf.write(sb.toString());
      nprops++;
    }
  }

  /**
   * A read-only field produces a body that throws EcmaScriptException. Any other field calls
   * <classname>.set<Name>, passing session_data first if the field is session-based, and converts
   * propertyValue with the method named by esValueToJavaFunction().
   */
  private void writePropertySets(String classname,
    AutogenFieldDef[] defs) throws IOException {
    int nprops = 0;
    for(int i=0; i<defs.length; i++) {
      StringBuilder sb = writePropertyClause(defs[i].getName(), nprops);
      if(defs[i].getReadOnly()) {
        sb.append("throw new EcmaScriptException(\"");
        sb.append(defs[i].getName());
        sb.append(" is a read only property\");\n");
      } else {
        sb.append("      ");
        sb.append(classname);
        sb.append(".set");
        sb.append(defs[i].getName());
        if(defs[i].getSessionBased())
          sb.append("(session_data, propertyValue.");
        else
          sb.append("(propertyValue.");
        sb.append(defs[i].esValueToJavaFunction());
        sb.append("());\n");
      }
      outf.write(sb.toString());
      nprops++;
    }
  }

  /**
   * Lists the interned constants with a comma after each one except the last; for names A and B it
   * writes "{Astring,Bstring}". These constants must already have been declared by
   * writeInternStrings in the same file.
   */
  private void writeSpecialPropertyFunc(AutogenFieldDef[] defs)
    throws IOException {
    outf.write("  public String[] getSpecialPropertyNames() {\n");
    outf.write("    String[] ns = {");
    for(int i=0; i<defs.length; i++) {
      outf.write(defs[i].getName());
      if(i == defs.length - 1)
        outf.write("string");
      else
        outf.write("string,");
    }
    outf.write("};\n");
    outf.write("    return ns;\n");
    outf.write("  }\n");
  }

  /**
   * Runs one ClassMethod template pass per method and changes the two shared SimpleSubs in place
   * before each pass.
   */
  private void writeClassMethods(String classname,
    AutogenFieldDef[] defs) throws IOException {
    Sub[] subs = createSubs(3, classname);
    subs[1] = new SimpleSub("METHODNAME", null);
    subs[2] = new SimpleSub("ESTYPE", null);
    for(int i=0; i<defs.length; i++) {
      ((SimpleSub)subs[1]).setReplacement(defs[i].getName());
      ((SimpleSub)subs[2]).setReplacement(defs[i].esValue());
      writeTemplate(ClassMethodTmpl, subs);
    }
  }

  /**
   * These Subs have no CLASSNAME entry, so a <CLASSNAME> tag in the InstanceMethod template would
   * be written as nothing.
   */
  private void writeInstanceMethods(AutogenFieldDef[] defs)
    throws IOException {
    Sub[] subs = new Sub[2];
    subs[0] = new SimpleSub("METHODNAME", null);
    subs[1] = new SimpleSub("ESTYPE", null);
    for(int i=0; i<defs.length; i++) {
      ((SimpleSub)subs[0]).setReplacement(defs[i].getName());
      ((SimpleSub)subs[1]).setReplacement(defs[i].esValue());
      writeTemplate(InstanceMethodTmpl, subs);
    }
  }

  /**
   * Builds the function-name dispatch chain only when the template reaches its tag; count decides
   * whether each entry opens with "if" or "} else if".
   */
  private class MethodListSub extends Sub {
    private final AutogenFieldDef[] defs;
    int count;

    public MethodListSub(String tag, AutogenFieldDef[] val) {
      setTag(tag);
      defs = val;
      count = 0;
    }

    /**
     * For name "CCC" it appends a clause that tests CCChash and CCCstring and then returns
     * "CCC(arguments)".
     */
    private void outputMethod(StringBuilder sb, String name) {
      if(count == 0)
        sb.append("      if(hash==");
      else
        sb.append("      } else if (hash==");
      sb.append(name);
      sb.append("hash && functionName.equals(");
      sb.append(name);
      sb.append("string)) {\n");
      sb.append("          return ");
      sb.append(name);
      sb.append("(arguments);\n");
      count++;
    }

    /**
     * The last clause is left open, so text that follows the tag has to close it.
     */
    public String getReplacement() {
      StringBuilder sb = new StringBuilder(128);
      for(int i=0; i<defs.length; i++)
        outputMethod(sb, defs[i].getName());
      return sb.toString();
    }
  }

  /**
   * An inner class allocates its session data through the name qualified by the outer class, such
   * as ZZZ.JJJ.allocateSessionData(). The outer class allocates its own data, then for each inner
   * class builds its <Name>Object, calls initialize on it, and registers it as a hidden property
   * named after the inner class.
   */
  private void writeInitExtFunc(String classname, boolean inner)
    throws IOException {
    if(inner) {
// Do initialize for inner classes
      outf.write("      void initialize() {\n");
      outf.write("        session_data = ");
      outf.write(classdef.getClassname());
      outf.write(".");
      outf.write(classname);
      outf.write(".allocateSessionData();\n");
      outf.write("      }\n");
    } else {
// Do initialize for the outer class
      outf.write("      void initialize(Evaluator evaluator,\n");
      outf.write("        FunctionPrototype functionPrototype) throws EcmaScriptException {\n");
      outf.write("        session_data = ");
      outf.write(classname);
      outf.write(".allocateSessionData();\n");
// Loop through the inner classes -- instantiate them and put them into the extension
      AutogenClassDef[] inner_classes = classdef.getInnerClasses();
      for(int i=0; i<inner_classes.length; i++) {
        String inner_name = inner_classes[i].getClassname();
        outf.write(inner_name);
        outf.write("Object ");
        outf.write(inner_classes[i].getInstancename());
        outf.write("Object = new ");
        outf.write(inner_name);
        outf.write("Object(functionPrototype, evaluator);\n");
        outf.write(inner_classes[i].getInstancename());
        outf.write("Object.initialize();\n");
        outf.write("putHiddenProperty(\"");
        outf.write(inner_name);
        outf.write("\", ");
        outf.write(inner_classes[i].getInstancename());
        outf.write("Object);\n");
      }
      outf.write("  }\n");
    }
  }

  /**
   * The INSTALLFUNCS tag is replaced with the hash and name dispatch chain for defs.
   */
  private void writeDoIndirectCall(String classname, AutogenFieldDef[] defs)
    throws IOException {
    Sub[] subs = createSubs(2, classname);
    subs[1] = new MethodListSub("INSTALLFUNCS", defs);
    writeTemplate(DoIndirectCallTmpl, subs);
  }

  private void writeInnerClasses(AutogenClassDef[] inner_classes)
    throws IOException {
    for(int i=0; i<inner_classes.length; i++) {
      writeClass(inner_classes[i], true);
    }
  }

  /**
   * Inner classes are nested inside the outer class body, and only one level deep, because they
   * are written with inner = true and so do not recurse further.
   */
  private void writeClass(AutogenClassDef the_class, boolean inner)
    throws IOException {
    outf.write("  class " + the_class.getClassname() + "Object extends BuiltinFunctionObject {\n");

    if(!inner) {
// Handle the inner classes
      writeInnerClasses(the_class.getInnerClasses());
    }

    outf.write("    private GtSessionData session_data = null;\n");

// Write the constructor
    Sub[] subs = createSubs(1, the_class.getClassname());
    writeTemplate(ConstructorHeaderTmpl, subs);
    if(inner)
      writeTemplate(DoConstructInnerTmpl, subs);
    else
      writeClassInstanceTemplate(DoConstructTmpl, the_class);

// Write the putProperty function
    outf.write("  public void putProperty(String propertyName, ESValue propertyValue, int hash)\n");
    outf.write("    throws EcmaScriptException {\n");
    // Setters and getters need a name that resolves from the top-level class, for example
    // "ZZZ.JJJ" for inner class JJJ. doIndirectCall still receives the bare inner name.
    String classname = classdef.getClassname();
    if(inner)
      classname = classname + "." + the_class.getClassname();
    writePropertySets(classname, the_class.getClassVariables());
    outf.write("      } else {\n");
    outf.write("        super.putProperty(propertyName, propertyValue, hash);\n");
    outf.write("      }\n");
    outf.write("  }\n");
// Write the getSpecialProperty function - all property gets
    outf.write("  private ESValue getSpecialProperty(String propertyName, int hash) {\n");
    writePropertyGets(the_class.getClassVariables(), classname);
    // The "}" closes the last clause opened by writePropertyClause before the fallback return
    // null.
    outf.write("    }\n    return null;\n  }\n");

// Boilerplate code for property bits
    outf.write(PropertyBitsTmpl);
// Write the getSpecialPropertyNames function
    writeSpecialPropertyFunc(the_class.getClassVariables());

// Write the doIndirectCall function
    writeDoIndirectCall(the_class.getClassname(), the_class.getClassMethods());

// Write the Class Methods
    writeClassMethods(classname, the_class.getClassMethods());

    writeInitExtFunc(the_class.getClassname(), inner);

    outf.write("  }\n");
  }

  /**
   * Overwrites any existing file, because FileWriter is opened with append set to false; every
   * generated get, set and method call targets "implementer".
   */
  private void writePrototype() throws IOException {
    String filename = classdef.getClassname() + "Prototype.java";
    outf = new BufferedWriter(new FileWriter(filename, false));
    writeTemplate(ProtoHeaderTmpl, createSubs(1, classdef.getClassname()));

// Write the interned name strings and their hashes
    StringBuilder sb = new StringBuilder();
    writeInternStrings(classdef.getInstanceMethods(), sb);
    writeInternStrings(classdef.getInstanceVariables(), sb);

// Write the putProperty function
    outf.write("  public void putProperty(String propertyName, ESValue propertyValue, int hash)\n");
    outf.write("    throws EcmaScriptException {\n");
    writePropertySets("implementer", classdef.getInstanceVariables());
    outf.write("      } else {\n");
    outf.write("        super.putProperty(propertyName, propertyValue, hash);\n");
    outf.write("      }\n");
    outf.write("  }\n");
// Write the getSpecialProperty function - all property gets
    outf.write("  private ESValue getSpecialProperty(String propertyName, int hash) {\n");
    writePropertyGets(classdef.getInstanceVariables(), "implementer");
    outf.write("    }\n    return null;\n  }\n");

// Boilerplate code for property bits
    outf.write(PropertyBitsTmpl);
// Write the getSpecialPropertyNames function
    writeSpecialPropertyFunc(classdef.getInstanceVariables());

// Write the doIndirectCall function
    writeDoIndirectCall("implementer", classdef.getInstanceMethods());

// Write the Instance Methods
    writeInstanceMethods(classdef.getInstanceMethods());
    outf.write("}\n");
    outf.close();
  }

  /**
   * The interned constants of the inner classes are written at the outer class's scope, so the
   * nested classes emitted by writeClass can refer to them.
   */
  private void writeExtension()
    throws IOException {
    String filename = classdef.getClassname() + "Extension.java";
    outf = new BufferedWriter(new FileWriter(filename, false));
    writeTemplate(HeaderExtTmpl, createSubs(1, classdef.getClassname()));
    outf.write("public class " + classdef.getClassname() + "Extension extends Extension {\n");

// Write the interned name strings and their hashes
    StringBuilder sb = new StringBuilder(256);
    writeInternStrings(classdef.getClassMethods(), sb);
    writeInternStrings(classdef.getClassVariables(), sb);
    AutogenClassDef[] inner_classes = classdef.getInnerClasses();
    for(int i=0; i<inner_classes.length; i++) {
      writeInternStrings(inner_classes[i].getClassMethods(), sb);
      writeInternStrings(inner_classes[i].getClassVariables(), sb);
    }

// Write out the Class
    writeClass(classdef, false);

// Write the initExtension function
    writeClassInstanceTemplate(InitExtTmpl, classdef);

    outf.write("}\n");
    outf.close();
  }

  /**
   * Builds a sample definition with one of each kind of member plus one inner class, then writes
   * the Extension file and the Prototype file in that order. The FileNotFoundException handler
   * must come before the IOException one because it is a subclass of IOException.
   */
  public static void main(String[] args) {
    AutogenClassDef classdef = new AutogenClassDef();
    classdef.setClassname("ZZZ");

    AutogenFieldDef fd1 = new AutogenFieldDef();
    fd1.setName("CCC");
    fd1.setFieldtype(AutogenFieldDef.STRING);
    AutogenFieldDef[] class_methods = {fd1};
    classdef.setClassMethods(class_methods);

    AutogenFieldDef fd2 = new AutogenFieldDef();
    fd2.setName("DDD");
    fd2.setFieldtype(AutogenFieldDef.STRING);
    fd2.setSessionBased(true);
    AutogenFieldDef[] class_variables = {fd2};
    classdef.setClassVariables(class_variables);

    AutogenFieldDef fd3 = new AutogenFieldDef();
    fd3.setName("XXX");
    fd3.setFieldtype(AutogenFieldDef.INT);
    AutogenFieldDef[] instance_methods = {fd3};
    classdef.setInstanceMethods(instance_methods);

    AutogenFieldDef fd4 = new AutogenFieldDef();
    fd4.setName("YYY");
    fd4.setFieldtype(AutogenFieldDef.STRING);
    AutogenFieldDef[] instance_variables = {fd4};
    classdef.setInstanceVariables(instance_variables);

// Do the inner classes
    AutogenClassDef inner_class = new AutogenClassDef();
    inner_class.setClassname("JJJ");

    AutogenFieldDef fd7 = new AutogenFieldDef();
    fd7.setName("KKK");
    fd7.setFieldtype(AutogenFieldDef.STRING);
    fd7.setSessionBased(true);
    AutogenFieldDef[] inner_variables = {fd7};
    inner_class.setClassVariables(inner_variables);

    AutogenFieldDef fd9 = new AutogenFieldDef();
    fd9.setName("LLL");
    fd9.setFieldtype(AutogenFieldDef.STRING);
    AutogenFieldDef[] inner_methods = {fd9};
    inner_class.setClassMethods(inner_methods);

    AutogenClassDef[] inner_classes = {inner_class};
    classdef.setInnerClasses(inner_classes);

    try {
      AutogenWrapper wrapper = new AutogenWrapper(classdef);
      wrapper.writeExtension();
      wrapper.writePrototype();
    } catch(FileNotFoundException fnfe) {
      System.out.println("Template not found" + fnfe.toString());
    } catch(IOException e) {
      System.out.println("IO Exception: " + e.toString());
    }
  }
}
