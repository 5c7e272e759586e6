/*
 * Builds workflow-engine objects from XML for tests. It holds three canned documents: a minimal
 * workflow, a three-activity workflow and a standalone DoWorkActivity. It also has factories that
 * parse such text. createWorkflow and createActivity pass the XML, a tag name and an anonymous
 * callback to TestSupport.createObject; the callback receives a DOM node and a converter and
 * builds the object from them. createWorkflowPrototype chains createWorkflow into
 * WorkflowConstructor.initializeConstructor and wraps the resulting constructor as a script-side
 * prototype.
 */
package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.Activity;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.DoWorkActivity;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WorkflowTestUtils {
	/**
	 * Smallest workflow document: a PackageEntry holding one Workflow element with only name and
	 * version attributes and no activities, for tests that need a definition with no nodes.
	 */
	public static final String WORKFLOW_DEFAULT_DOC = ""
			+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "\t\t<!DOCTYPE Workflow [] >\n" 
			+ "\t\t  <PackageEntry>\n"
			+ "\t\t    <Workflow\n"
			+ "\t\t        name=\"\"\n"
			+ "\t\t        version=\"2.0.1\" />\n" 
			+ "\t\t  </PackageEntry>\n";

	/**
	 * Workflow named TestWorkflow whose three activities are listed in order: start, do-work of
	 * type Send, then stop, each with empty SetUp and TearDown. The do-work node carries empty
	 * field, target, compensation, priority and description sections, and the document also
	 * declares an empty ProcessInstantiationFields element.
	 */
	public static final String WORKFLOW_WITH_3_NODES = ""
		+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "\t\t<!DOCTYPE Workflow [] >\n" 
		+ "\t\t  <PackageEntry>\n"
   		+ "\t\t    <Workflow\n" 
   		+ "\t\t        commonQueryURL=\"\"\n" 
   		+ "\t\t        icon=\"\"\n"
   		+ "\t\t        isPrivate=\"false\"\n" 
   		+ "\t\t        name=\"TestWorkflow\"\n" 
   		+ "\t\t        nested=\"false\"\n"
   		+ "\t\t        version=\"2.0.1\">\n"
   		+ "\t\t      <StartActivity"
   		+ "\t\t          displayName=\"startactivity0\"\n" 
   		+ "\t\t          name=\"startactivity0\">\n"
   		+ "\t\t        <SetUp />\n" 
 		+ " \t\t        <TearDown />\n"
   		+ "\t\t      </StartActivity>\n"
   		+ "\t\t      <DoWorkActivity\n" 
   		+ "\t\t          displayName=\"doworkactivity0\"\n"
   		+ "\t\t          name=\"doworkactivity0\"\n" 
   		+ "\t\t          type=\"Send\">\n"
   		+ "\t\t        <SetUp />\n" 
   		+ "\t\t        <TearDown />\n" 
   		+ "\t\t        <WorkDefinition>\n"
   		+ "\t\t          <InFields />\n" 
   		+ "\t\t          <OutFields />\n" 
   		+ "\t\t        </WorkDefinition>\n"
   		+ "\t\t        <TargetSet />\n" 
   		+ "\t\t        <Compensation />\n"
   		+ "\t\t        <Priority>\n"
   		+ "\t\t          <JavascriptFunction\n"
   		+ "\t\t              name=\"\"\n"
   		+ "\t\t              text=\"\" />\n"
   		+ "\t\t        </Priority>\n"
   		+ "\t\t        <Description>\n"
   		+ "\t\t          <JavascriptFunction\n"
   		+ "\t\t              name=\"\"\n" 
   		+ "\t\t              text=\"\" />\n"
   		+ "\t\t        </Description>\n"
   		+ "\t\t      </DoWorkActivity>\n" 
		+ "\t\t\t<StopActivity\n" 
   		+ "          \t\tdisplayName=\"stopactivity0\"\n"
   		+ "          \t\tname=\"stopactivity0\">\n"
 		+ " \t\t\t\t<SetUp />\n"
  		+ "  \t\t      \t<TearDown />\n"
 		+ " \t     \t</StopActivity>\n" 
		+ "\t\t<ProcessInstantiationFields/>\n"
		+ "    </Workflow>\n" 
		+ "  </PackageEntry>";

	/**
	 * The same do-work activity as in WORKFLOW_WITH_3_NODES, but with DoWorkActivity as the root
	 * element, so createActivity can parse it without a surrounding workflow.
	 */
	public static final String DO_WORK_ACTIVITY = ""
		+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "\t\t<!DOCTYPE DoWorkActivity [] >\n" 
   		+ "\t\t      <DoWorkActivity\n" 
   		+ "\t\t          displayName=\"doworkactivity0\"\n"
   		+ "\t\t          name=\"doworkactivity0\"\n" 
   		+ "\t\t          type=\"Send\">\n"
   		+ "\t\t        <SetUp />\n" 
   		+ "\t\t        <TearDown />\n" 
   		+ "\t\t        <WorkDefinition>\n"
   		+ "\t\t          <InFields />\n" 
   		+ "\t\t          <OutFields />\n" 
   		+ "\t\t        </WorkDefinition>\n"
   		+ "\t\t        <TargetSet />\n" 
   		+ "\t\t        <Compensation />\n"
   		+ "\t\t        <Priority>\n"
   		+ "\t\t          <JavascriptFunction\n"
   		+ "\t\t              name=\"\"\n"
   		+ "\t\t              text=\"\" />\n"
   		+ "\t\t        </Priority>\n"
   		+ "\t\t        <Description>\n"
   		+ "\t\t          <JavascriptFunction\n"
   		+ "\t\t              name=\"\"\n" 
   		+ "\t\t              text=\"\" />\n"
   		+ "\t\t        </Description>\n"
   		+ "\t\t      </DoWorkActivity>\n";
    

	/**
	 * Parses the XML into a Workflow, then builds a constructor and prototype from it. The same
	 * evaluator is given to both the constructor and the prototype. Parse and script errors
	 * propagate as the declared checked exceptions.
	 */
	public static WorkflowPrototype createWorkflowPrototype(String workflowXML, GtEvaluator gtEvaluator) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException {
        Workflow workflowDefinition = createWorkflow(workflowXML);
        
		// The cast requires initializeConstructor to return a WorkflowConstructor for this
		// definition. The master prototype taken from it on the next line ties the new prototype
		// to that constructor.
		WorkflowConstructor workflowConstructor = (WorkflowConstructor)WorkflowConstructor.initializeConstructor(workflowDefinition, gtEvaluator);
		return new WorkflowPrototype(workflowConstructor, workflowConstructor.getMasterPrototype(), gtEvaluator, ArgumentsValidator.NO_ARGS);
	}

	/**
	 * Passes the tag name Workflow and a callback that builds a Workflow from the node and
	 * converter it receives. createObject returns Object, so the result is cast back.
	 */
	public static Workflow createWorkflow(String objectXML) throws ParserConfigurationException, SAXException, IOException {
		Workflow workflow = (Workflow)TestSupport.createObject(objectXML, "Workflow", 
			new TestSupport.Constructor() {
				public Object construct(Node n, Converter converter){
					return new Workflow(n, converter);
				}
		});
		return workflow;
		
	}

	/**
	 * Follows the same pattern as createWorkflow, but with the tag DoWorkActivity and a
	 * DoWorkActivity callback, which matches DO_WORK_ACTIVITY. The result is returned as the wider
	 * Activity type.
	 */
	public static Activity createActivity(String objectXML) throws ParserConfigurationException, SAXException, IOException {
			Activity activity = (Activity)TestSupport.createObject(objectXML, "DoWorkActivity", 
				new TestSupport.Constructor() {
					public Object construct(Node n, Converter converter){
						return new DoWorkActivity(n, converter);
		}
	});
	return activity;
		
		
	}
	
	

}
