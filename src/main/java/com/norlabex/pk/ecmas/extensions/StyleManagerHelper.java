package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.StyleObjectReference;
import com.norlabex.common.bpd.interfaces.IForm;
import com.norlabex.common.bpd.interfaces.IStyleObjectReference;
import com.norlabex.common.bpd.interfaces.ITypeDefinition;
import com.norlabex.common.util.StyleApplication;
import com.norlabex.common.util.StyleManager;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.client.StyleObjectPrototype;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.ProcessTreeNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is used to share StyleManager instances among all of the FESI objects that use them.
 * 
 * It caches and re-uses StyleManager objects.  This helper has 3 functions:
 * 
 * 1.  Cache StyleManager instances
 * 2.  Construct StyleManager instances
 * 3.  Provide static accessors for clients to get StyleManager instances
 */
public class StyleManagerHelper 
{
    /**
     * This object needs to provides a way for other objects to query for a cached StyleManager object
     * that contains the Style Information required by the object.  This is done by using the keys below.
     */
    private static List<StyleManager> stylesList = new ArrayList<StyleManager>();
    /**
     * stylesMap finds a manager by its style sequence. stylesList holds each distinct manager
     * once, so different sequences that build equal managers share one instance.
     */
    private static Hashtable<StyleManagerKey, StyleManager> stylesMap = new Hashtable<StyleManagerKey, StyleManager>();
    
    /**
     * Clears the style cache
     */
    public static void clear()
    {
      stylesList.clear();
      stylesMap.clear();
    }
    
    /**
     * This hash is used as the key into the StyleManagerHelper#stylesMap
     */
    private static class StyleManagerKey
    {
        private List<StyleApplication> styles;
        private int hashCode = 0;
        private boolean hashCodeCalculated = false;
        
        public StyleManagerKey(List<StyleApplication> styles)
        {
            this.styles = styles;
        }
        
        public List<StyleApplication> getStyles()
        {
            return styles;
        }
        
        @Override
        public boolean equals(Object object) 
        {
            if(object != null && object instanceof StyleManagerKey) 
            {
                List<StyleApplication> other = ((StyleManagerKey)object).getStyles();
                if (other.size() != styles.size()) return false;
                
                for (int i = 0; i < styles.size(); i++)
                {
                	StyleApplication style = styles.get(i);
                	if (!style.equals(other.get(i))) return false;
                }
                
                return true;
            }
            return false;
        }
        
        @Override
        public int hashCode() 
        {
            // The hash is computed once and cached. The styles list must not change after the key
            // is stored in the map.
            if (hashCodeCalculated) return hashCode;
            
            hashCode = 0;
            for (int i = 0; i < styles.size(); i++)
            {
                StyleApplication style = styles.get(i);
                hashCode += style.hashCode();
            }
            hashCodeCalculated = true;
            return hashCode;
        }
    }
    
    /**
     * Determines the style sequence for the form and returns a cached or newly built StyleManager for it.
     * @param form
     * @param tdp
     * @return
     */
    public static StyleManager configure(IForm form, TypeDefinitionPrototype tdp)
    {
        List<StyleApplication> styles = new ArrayList<StyleApplication>();
        
        //Step 1: If Form type explicit from FormLocale add this style
        addFormStyle(form, styles);  
        
        //If this type is a form prototype, look at its parent process...
        if (tdp instanceof FormPrototype)
        {
            FormPrototype formProto = (FormPrototype)tdp;
            RecordDefinitionPrototype parentObject = formProto.getParentObject();
            if (parentObject != null && parentObject instanceof ProcessDefinitionPrototype)
            {
                ProcessDefinitionPrototype parentProcess = (ProcessDefinitionPrototype) parentObject;
                StyleObjectPrototype styleObject = parentProcess.getStyleObject();
                if (styleObject != null)
                {
                	//Step2: Add the parent process style
                    styles.add(new StyleApplication(styleObject.getStyleDefn(), false));
                }
                else
                {
                	//Step3: Check the parent type and overloading process
                    addContainingTypeStyles(form.getIContainingObject(), styles);
                    // Only runs when the parent process has no style object of its own.
                    addChildReferenceStyle(parentProcess, styles);
                }
            }
            // Ancestor process styles are appended whichever branch ran above.
            addParentProcessStyles(formProto.getParentProcess(), styles);
        }
            
        //Try to fetch a StyleManager from the cache
        StyleManagerKey key = new StyleManagerKey(styles);
        // First lookup by the style sequence itself.
        StyleManager cachedStyleManager = stylesMap.get(key);
        if (cachedStyleManager != null)
        {
            ShipsLog.out.asDebug("Found cached style manager by style object definitions");
            return cachedStyleManager;
        }
        
        //If we got here we didn't find one...so construct one using the previously determined style sequence
        StyleManager styleManager = new StyleManager();
        for (int i = 0; i < styles.size(); i++)
        {
        	StyleApplication application = styles.get(i);
            styleManager.addStyleDefinition(application.getStyleDefinition(), application.getOverwrite());
        }
        
        //Now try to find the style manager in the styles list...
        int index = stylesList.indexOf(styleManager);
        if (index >= 0)
        {
            ShipsLog.out.asDebug("Found cached style manager by style manager equality");
            cachedStyleManager = stylesList.get(index);
            stylesMap.put(key, cachedStyleManager);
            return cachedStyleManager;
        }
        
        //Didn't find one, so cache the newly built manager
        ShipsLog.out.asDebug("Didn't find a cached style manager to use");
        stylesList.add(styleManager);
        stylesMap.put(key, styleManager);
        return styleManager;
    }
    
    /**
     * Adds at most one style, with overwrite true, taken from the form locale's style reference.
     */
    static void addFormStyle(IForm form, List<StyleApplication> styles)
    {
        IStyleObjectReference styleObjectRef = form.getIFormLocale().getIStyleObjectRef();
        if (styleObjectRef instanceof StyleObjectReference)
        {
        	StyleObjectReference reference = (StyleObjectReference) styleObjectRef;
            
            //resolve incomplete reference first...
            Locator.getInstance().resolveReference(reference, (Form)form);
            
            //Check to see if the reference is of the correct type, the form references (FormLocale)
            StyleObject styleObject = null;
            try
            {
                styleObject = reference.getStyleObject();
                if (styleObject == null)
                {
                    // Thrown so a missing style object is logged with the same message as a
                    // reference of the wrong type.
                    throw new ClassCastException();
                }
            } catch (ClassCastException cce)
            {
                ShipsLog.out.asError("The StyleObject '" + reference.getName()
                        + "' referenced by Process '" + form.getName()
                        + "' is not an StyleObject or cannot be found, referenced type IGNORED");
            }
        
        
            // Use the value from the check, so a failed check only logs and adds nothing.
            if (styleObject != null)
            {
               styles.add(new StyleApplication(styleObject.getStyleDefinition(), true));
            }
        }
    }
    
    /**
     * Walks up the containing ProcessDefinitions until one has a style reference that yields a
     * style object. Stops once the chain reaches an object that is not a ProcessDefinition.
     */
    static void addContainingTypeStyles(ITypeDefinition typeDef, List<StyleApplication> styles)
    {
    	if (!(typeDef instanceof ProcessDefinition)) return;
    	
    	ProcessDefinition parentObj = (ProcessDefinition) typeDef;
        StyleObject styleObj = null;
        while (styleObj == null)
        {
            StyleObjectReference styleObjectRef = parentObj.getStyleObjectRef();
            if (styleObjectRef == null || styleObjectRef.getStyleObject() == null)
            {
                ObjectDefinition containingObject = parentObj.getContainingObject();
                if (containingObject == null || !(containingObject instanceof ProcessDefinition))
                {
                    break;
                }
                else
                {
                    parentObj = (ProcessDefinition) containingObject;
                }            
                continue;
            }
            
            styleObj = styleObjectRef.getStyleObject();
            styleObj = Locator.getInstance().findQualified(styleObj);
            if (styleObj != null)
            {
            	styles.add(new StyleApplication(styleObj.getStyleDefinition(), false));
            }
            else
            {
                ObjectDefinition containingObject = parentObj.getContainingObject();
                if (!(containingObject instanceof ProcessDefinition)) break;
                parentObj = (ProcessDefinition) containingObject;
            }
        }
    }
    
    /**
     * Walks up the ChildReference ancestors and adds only the first style object found.
     */
    static void addChildReferenceStyle(ProcessDefinitionPrototype parentObject, List<StyleApplication> styles)
    {
        ChildReference child = parentObject.getChildReference();
        while (child != null)
        {
            if (child.getProcess() != null && child.getProcess() instanceof ProcessDefinitionPrototype)
            {
                ProcessDefinitionPrototype processDef = (ProcessDefinitionPrototype) child.getProcess();
                StyleObjectPrototype styleObject = processDef.getStyleObject();

                if (styleObject != null)
                {
                	styles.add(new StyleApplication(styleObject.getStyleDefn(), false));
                    break;
                }
            }
            
            child = getParent(child);
        }
    }

    /**
     * Unlike addChildReferenceStyle, this adds the style of every ancestor process, nearest first.
     */
    static void addParentProcessStyles(ProcessDefinitionPrototype startingProcess, List<StyleApplication> styles)
    {
    	if (startingProcess == null) return;
    	
        ChildReference parentRef = startingProcess.getChildReference();
        while (parentRef != null)
        {
            // Assumes every ChildReference along the chain holds a ProcessDefinitionPrototype.
            ProcessDefinitionPrototype parentProcess = (ProcessDefinitionPrototype) parentRef.getProcess();
            StyleObjectPrototype styleObject = parentProcess.getStyleObject();
            if (styleObject != null)
            {
            	styles.add(new StyleApplication(styleObject.getStyleDefn(), false));
            }

            parentRef = getParent(parentRef);
        }
    }
    
    /**
     * Skips tree nodes that are not ChildReferences. Returns null when no ChildReference ancestor
     * exists.
     */
    private static ChildReference getParent(ProcessTreeNode processTreeNode) 
    {
        ProcessTreeNode parentNode = null;
        parentNode = processTreeNode.getParent();
        while (parentNode != null && !(parentNode instanceof ChildReference)) 
        {
            parentNode = parentNode.getParent();
        }
        return (ChildReference)parentNode;
    }
    
}
