/*
 * Describes one class: its name, nested class descriptions, and arrays of field descriptions for
 * class and instance methods and variables, all set through plain accessors.
 */
package com.norlabex.pk.ecmas.extensions;

class AutogenClassDef {
    private String classname;
    public String getClassname() { return classname; }
    public void setClassname(String val) { classname = val; }

    private String instancename = null;
    /**
     * Derived lazily from classname by lower-casing its first character, e.g. "Account" gives
     * "account". It is then cached, so a later setClassname does not change it. An empty classname
     * throws from charAt.
     */
    public String getInstancename() {
    	if (instancename == null) {
    		StringBuilder sb = new StringBuilder(classname);
    		char start_char = classname.charAt(0);
    		sb.setCharAt(0, Character.toLowerCase(start_char));
    		instancename = sb.toString();
    	}
    	return instancename;
    }

    private AutogenClassDef[] inner_classes;
    public AutogenClassDef[] getInnerClasses() { return inner_classes; }
    public void setInnerClasses(AutogenClassDef[] val) { inner_classes = val; }


    private AutogenFieldDef[] class_methods;
    public AutogenFieldDef[] getClassMethods() { return class_methods; }
    public void setClassMethods(AutogenFieldDef[] val) { class_methods = val; }

    private AutogenFieldDef[] class_variables;
    public AutogenFieldDef[] getClassVariables() { return class_variables; }
    public void setClassVariables(AutogenFieldDef[] val) { class_variables = val; }

    public AutogenFieldDef[] instance_methods;
    public AutogenFieldDef[] getInstanceMethods() { return instance_methods; }
    public void setInstanceMethods(AutogenFieldDef[] val) { instance_methods = val; }

    public AutogenFieldDef[] instance_variables;
    public AutogenFieldDef[] getInstanceVariables() { return instance_variables; }
    public void setInstanceVariables(AutogenFieldDef[] val) { instance_variables = val; }

}
