package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldView;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ImageResourceDescriptor;
import com.norlabex.common.bpd.base.ImageResourceDescriptorReference;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ListViewDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Menu;
import com.norlabex.common.bpd.base.NodeDataTypes;
import com.norlabex.common.bpd.base.NodeFields;
import com.norlabex.common.bpd.base.NodeView;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordViewDefinition;
import com.norlabex.common.bpd.base.RecordViewDefinitionReference;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.TreeNodeRenderer;
import com.norlabex.common.bpd.base.TreeViewDefinition;
import com.norlabex.common.bpd.base.TreeViewDefinitionReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import java.util.Iterator;
import java.util.List;

public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext {
	
	private final List listsWithNoView = new java.util.ArrayList();
    private List pendingComponents = new java.util.ArrayList();
    private final java.util.Map treeImages = new java.util.Hashtable();
    private FormField formField = null;
	private boolean mustLookupFormField = true;
    
    /**
     * The client form instance
     */
	protected IClientFormInstance clientFormInstance;
	/**
     * Holds a reference to the parent definition object
     */
    protected RecordDefinitionPrototype parentObject;
	
	 class ComboRecordFieldReference extends RecordFieldReference {

		private static final long serialVersionUID = 659384894244159609L;
		private IBoundFieldReference field;

		/**
		 * The list goes into the inherited data slot, and the bound field is kept separately.
		 */
		public ComboRecordFieldReference(IBoundFieldReference field,IBoundFieldReference list) {
			super(list);
			this.field = field;
		}
		/**
		 * @return Returns the field.
		 */
		public IBoundFieldReference getField() {
			return field;
		}
		/**
		 * @param field The field to set.
		 */
		public void setField(IBoundFieldReference field) {
			this.field = field;
		}
	}
	
    static class RecordFieldReference implements java.io.Serializable
    {
		private static final long serialVersionUID = -7077276590877536198L;
        private IBoundFieldReference data;

        public RecordFieldReference()
        {
            System.out.println( "FOR TESTING PURPOSES ONLY ! " );
        }
        
        public RecordFieldReference( IBoundFieldReference data)
        {
            this.data = data;
        }

        public IBoundFieldReference getData()
        {
            return data;
        }

        public void setData( IBoundFieldReference data )
        {
            this.data = data;
        }

    }
    
    /**
     * The result is cached only once a FormField is found. If none is found, the flag stays set
     * and the next call searches again.
     */
    protected FormField getFormField() {
		// always lookup the form field if we need to, otherwise return previous result
		if (!mustLookupFormField)
			return formField;
		
		FieldDefinition field = null;
		// Only an ObjectDefinitionPrototype parent is searched. Instance variables come first,
		// then class variables. Position i in each variable array is taken as the index of the
		// matching field in the definition.
		if (parentObject instanceof ObjectDefinitionPrototype) {
			int count = 0;
			if (parentObject.instance_variables != null)
				count = parentObject.instance_variables.length;
			
			for (int i = 0; i < count; i++) {
				if (parentObject.instance_variables[i] != null) {
					ESValue value = parentObject.instance_variables[i].getValue();
					// The match below is by identity, so a reference wrapper must be unwrapped to
					// the form instance itself.
					if (value instanceof FormPrototypeReference)
						// use the actual instance (otherwise comparison fails)
						value = ((FormPrototypeReference)value).getFormInstance();
					
					if (value != null && value == this) {
						ObjectDefinition objDef = ((ObjectDefinitionPrototype)parentObject).getObjdef();
				        field = objDef.getInstanceFields().getField(i);
						break;
					}
				}
			}
			if (field == null) {
				ObjectDefinitionConstructor objectConstructor = (ObjectDefinitionConstructor)parentObject.getConstructor();
				count = 0;
				if (objectConstructor.class_variables != null)
					count = objectConstructor.class_variables.length;
				for (int i = 0; i < count; i++) {
					if (objectConstructor.class_variables[i] != null) {
						ESValue value = objectConstructor.class_variables[i].getValue();
						if (value instanceof FormPrototypeReference)
							// use the actual instance (otherwise comparison fails)
							value = ((FormPrototypeReference)value).getFormInstance();
						if (value != null && value == this) {
							ObjectDefinition objDef = (ObjectDefinition)objectConstructor.getTypeDefinition();
					        field = objDef.getClassFields().getField(i);
							break;
						}
					}
				}
			}
		}
		if (field != null && field instanceof FormField)
			setFormField((FormField)field);
		return formField;
	}
	
	/**
	 * This also stops any further lookup, even when the field passed in is null.
	 */
	public void setFormField(FormField field) {
		this.formField = field;
		this.mustLookupFormField = false;
	}
    /**
     * Loads the tree views of the pending tree components.
     */
    private void processPendingComponents() throws ClientCommunicationException
    {
        for( int i = 0; i < pendingComponents.size(); i++ ) 
            loadTreeView( (TreeComponent) pendingComponents.get( i ),getForm() );
    }

    public int getClientFormID()
    {
        // -1 means no client form instance exists yet.
        int clientFormID = -1;
        if( clientFormInstance != null )
            clientFormID = clientFormInstance.getFormID();

        return clientFormID;
    }
    
    public void setViewForList(DataComponent dataComponent, ViewDefinition viewDefinition)
    {
        ViewDefinitionReference vdr = new ViewDefinitionReference();
        vdr.setName( viewDefinition.getName() );
        vdr.setObject( viewDefinition );
        // Components that are neither ListComponent nor Combo are left unchanged.
        if (dataComponent instanceof ListComponent)
            ((ListComponent)dataComponent).setViewDefinition( vdr );
        else if ((Object) dataComponent instanceof Combo)
            ((Combo)(Object)dataComponent).setViewDefinition( vdr );
    }

    /**
     * Processes data bound components for which we have not been able to
     * find a view at creation.
     */
    public void processListsWithNoView( boolean allowCaching ) throws EcmaScriptException
    {
       // With nothing pending, this returns before any client form instance is pooled or created.
       if( listsWithNoView.size() == 0 ) return;

      IEcmascriptInterpreter interp = getGtEvaluator();
          
      try
      {
       Iterator componentIter = listsWithNoView.iterator();
       while( componentIter.hasNext() )
       {
           DataComponent dataComponent = (DataComponent) componentIter.next();

           ListDefinition listDef = null;
           // For a Combo with no parent holder, the bound fields are expected to be a
           // ComboRecordFieldReference. Its data holds the list, so the list's component name is
           // used for the lookup.
           if( ((Object) dataComponent instanceof Combo) && 
                   (getParentObjectHolder() == null )) {
            ComboRecordFieldReference boundFields = (ComboRecordFieldReference) 
            getBoundFields( dataComponent );
          String listName=boundFields.getData().getComponentName(); 
          listDef = getListDefinitionForDataComponent(listName);
           } else {
           listDef = getListDefinitionForDataComponent(dataComponent);
           }
           if (listDef == null)
           {
               listDef = getListDefForDynamicObjectView(dataComponent);
               setTypeDefOnObjectField(listDef, getBoundFields( dataComponent ));
           }

           if (listDef != null)
           {
               ViewDefinition viewDefinition = getView( listDef );
               setViewForList( dataComponent, viewDefinition );
       
               ViewDefinitionObject vdo = (ViewDefinitionObject) interp.lookupSessionType( viewDefinition );
               if( vdo != null )
                 client.localiseView( vdo.getClientViewType() );

               // Only components whose list definition was found are removed. The others stay
               // queued for a later call.
               componentIter.remove();
           }
       }
       
       // The current client instance goes back to the pool before a replacement is obtained below.
       if( clientFormInstance != null )
           client.addFormInstanceToPool( clientFormInstance );

       TypeDefinitionConstructor typeDefinitionConstructor = getConstructor();
           if( typeDefinitionConstructor != null )
           {
               FormConstructor formConstructor = (FormConstructor) typeDefinitionConstructor;
               clientFormInstance = getClientFormInstance( formConstructor, false );
           }

       // This needs either an earlier instance or a form constructor. Otherwise clientFormInstance
       // is null here.
       clientFormInstance.setFormCacheable( allowCaching );
       
       // Pending trees are loaded after the new client instance is in place, so the tree images
       // are sent with its form ID.
       processPendingComponents();
       processFormHolderStatics();                                
      }
      catch( ClientCommunicationException  e )
      {
        // Client communication failures reach script code as an EcmaScriptException that keeps the
        // cause.
        throw new EcmaScriptException( "Error creating instance of a form on the client", e );
      }
    }
    
    /**
     * This drops the last dotted segment of the bound component name, so "order.items" gives
     * "order". A name without a dot is returned unchanged.
     */
    private String getBoundObjectName(RecordFieldReference boundFields)
    {
        String boundObjName = boundFields.getData().getComponentName();
        if (boundObjName != null) {
            int lastDotIndex = boundObjName.lastIndexOf('.');
            if (lastDotIndex > -1)
                boundObjName = boundObjName.substring(0, lastDotIndex);
        }
        
        return boundObjName;
    }
    
    protected ListDefinition getListDefForDynamicObjectView(DataComponent dataComponent) throws EcmaScriptException
    {
        ListDefinition listDef = null;
        RecordFieldReference boundFields = getBoundFields( dataComponent );
        String boundObjName = getBoundObjectName(boundFields);
        
        ESValue instanceField = parentObject.getProperty(boundObjName, boundObjName.hashCode());
        if (instanceField instanceof ObjectDefinitionPrototype) {
            // The component name is cut at its last '_', so "items_1" gives "items". A name with
            // no '_' makes substring throw.
            String dataComponentName = dataComponent.getName().substring(0, dataComponent.getName().lastIndexOf('_'));
            int index = ((ObjectDefinitionPrototype)instanceField).findAttributeIndex(dataComponentName.hashCode(), dataComponentName);
            if (index != -1) {
                ESValue instanceVariable = ((ObjectDefinitionPrototype)instanceField).getInstanceVariableValue(index);
                if (instanceVariable instanceof com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)
                    listDef = ((com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)instanceVariable).getListDefinition();
            }
        }
        return listDef;
    }
    
    protected void setTypeDefOnObjectField(ListDefinition listDef, RecordFieldReference boundFields)
    {
        if (listDef != null)
        {
            IBoundFieldReference ref = boundFields.getData();
            if (isValidFieldReference(ref))
            {
                String name=ref.getRecordFieldName();
                IRecord record=ref.findRecord(name);
                int index=record.findAttributeIndex(name.hashCode(), name);
                FieldDefinition recordField = record.getField(index);
                if (recordField instanceof ObjectField)
                {
                    TypeDefinitionReference tdr = new TypeDefinitionReference();
                    try {
                        tdr.initialise();
                    }
                    catch ( InitialisationException e) {
                        // An initialisation failure is only logged. The reference is still used
                        // below.
                        ShipsLog.out.asError("Failed to initialise type definition reference {0}", tdr.getName());
                    }
                    tdr.setObject(listDef);
                    // The list's first record type is preferred. Only a list with no record types
                    // gets the wrapping reference.
                    if (listDef.getRecordTypes().length > 0)
                        ((ObjectField)recordField).setTypeDefinition(listDef.getRecordType(0));
                    else
                        ((ObjectField)recordField).setTypeDefinition(tdr);
                }
            }
        }
    }
    
    public int getFormId() {
        return getClientFormID();
    }
    
    public String getESClassName() {
        // Falls back to a fixed class name while no type definition is set.
        if (getTypeDefinition() == null) return "FormPrototype";
        return getTypeDefinition().getName();
    }
    
    private void loadTreeView(TreeComponent treeComponent, TypeDefinition scopingType) throws ClientCommunicationException
    {
        ShipsLog.out.asTrace("FormPrototype.loadTreeView() for treeComponent ["+treeComponent.getName()+"]");
        //doing this twice is problematic.
        //the traversal is designed to terminate with the first instance
        //that it encounters in case of recursion and it is only guaranteed
        //to find such a reference correctly if it resolves the references
        //as it goes. ie. if it referes to a component reference and then one of
        //the imageresourcereference then its imageID may not be assigned if
        //that reference was seen in a previous traversal and was recursed on. 
        List previousRVDRs = new java.util.ArrayList();
        List previousTVDRs = new java.util.ArrayList();
        List imageList = new java.util.ArrayList();
        RecordViewDefinitionReference rvdr = treeComponent.getRecordViewDefinitionRef();
        TreeViewDefinitionReference tvdr = null;
        if (rvdr == null)
        {
        	tvdr =treeComponent.getTreeViewDefinitionRef();
        	loadTreeViewDefinition(tvdr, scopingType, previousTVDRs, imageList);
        }
        else
        	loadRecordViewDefinition(rvdr, scopingType, previousRVDRs, imageList);
        setImageListForTree(treeComponent,imageList);
        // The array is taken after the first traversal and before the second, so only images
        // collected by then are sent to the client. The same list object stays registered for the
        // tree and may still grow.
        String[] imageNames = new String[imageList.size()];
        imageNames = (String[]) imageList.toArray(imageNames);
        
        if (rvdr == null)
        {
        	tvdr =treeComponent.getTreeViewDefinitionRef();
        	loadTreeViewDefinition(tvdr, scopingType, previousTVDRs, imageList);
        }
        else
        	loadRecordViewDefinition(rvdr, scopingType, previousRVDRs, imageList);
        
        client.sendTreeImageList(imageNames,getClientFormInstance().getFormID(),treeComponent.getObjectId());       
    }
    
    public List getImageListForTree(TreeComponent treeComponent)
    {
    	return (List)treeImages.get(treeComponent);
    }
    
    public void setImageListForTree(TreeComponent treeComponent, List listOfImages)
    {
    	treeImages.put(treeComponent,listOfImages);
    }
	
	private void loadRecordViewDefinition(RecordViewDefinitionReference currentRVDR, TypeDefinition scopingType, List previousRVDRs,List imageList)
    {
	    if (currentRVDR == null || previousRVDRs.contains(currentRVDR))
	        return;
	    RecordViewDefinition rvd = null;
	    // The reference is recorded before it is resolved or descended into, so a view that refers
	    // back to itself, directly or through field views, stops here instead of recursing
	    // forever.
	    previousRVDRs.add(currentRVDR);
	    Locator.getInstance().resolveReference(currentRVDR,scopingType);  
	    
	    try{
	      rvd = currentRVDR.getRecordViewDefinition();
	      // A null result is routed into the same catch as a wrong type, so both cases share one
	      // log message and are skipped.
	      if (rvd == null) throw new ClassCastException();
	    }catch(ClassCastException cce)
	    {
	    	ShipsLog.out.asError("The RecordViewDefinition '" + currentRVDR.getName() + "' referenced by Form '"+
	    	        scopingType.getName()+ "' is not a RecordViewDefinition or cannot be found, referenced type IGNORED");
	      return;
	    }
	    Locator.getInstance().resolveReference(rvd.getRecordDefinitionRef(),rvd);    
	    TypeDefinition definition2 = rvd.getRecordDefinitionRef().getTypeDefinition();
	    if (definition2 instanceof RecordDefinition)
	    {
	        // The content view of a list view is visited before the view's own renderer and
	        // fields, so its images get the lower indices.
	        if ((Object) rvd instanceof ListViewDefinition)
	        {
	            RecordViewDefinition contentRVD = ((ListViewDefinition)(Object)rvd).getContentObjectView();
	            if (contentRVD != null)
	            {
	                loadTreeNodeRenderer(contentRVD.getRenderer(),rvd, imageList);
	    	        loadFieldViews(contentRVD.getFieldViews(), rvd, previousRVDRs, imageList);
	            }
	        }
	        
	        loadTreeNodeRenderer(rvd.getRenderer(),rvd, imageList);
	        loadFieldViews(rvd.getFieldViews(), rvd, previousRVDRs, imageList);
	    }
	    else  
	    {
	    	ShipsLog.out.asError("The RecordDefinition '"+rvd.getRecordDefinitionRef().getName()
	                +"' referenced by RecordViewDefinition '"+rvd.getName()+"' is not a RecordDefinition, referenced type IGNORED");
	        
	    }
    }
	
	private void loadTreeViewDefinition(TreeViewDefinitionReference currentTVDR, TypeDefinition scopingType, List previousTVDRs,List imageList)
    {
	    if (currentTVDR == null || previousTVDRs.contains(currentTVDR))
	        return;
	    TreeViewDefinition tvd = null;
	    previousTVDRs.add(currentTVDR);
	    Locator.getInstance().resolveReference(currentTVDR,scopingType);  
	    
	    try{
	      tvd = currentTVDR.getTreeViewDefinition();
	      if (tvd == null) throw new ClassCastException();
	    }catch(ClassCastException cce)
	    {
	    	ShipsLog.out.asError("The TreeViewDefinition '" + currentTVDR.getName() + "' referenced by Form '"+
	    	        scopingType.getName()+ "' is not a TreeViewDefinition or cannot be found, referenced type IGNORED");
	      return;
	    }
	    Locator.getInstance().resolveReference(tvd.getRecordDefinitionRef(),tvd);    
	    TypeDefinition recordDefinition = tvd.getRecordDefinitionRef().getTypeDefinition();
	    if (recordDefinition instanceof RecordDefinition)
	    {
	    	NodeView rootNode = tvd.getRootNode();
	    	loadNodeView(rootNode, tvd, imageList);
	    }
	    else
	    {
	    	ShipsLog.out.asError("The RecordDefinition '"+tvd.getRecordDefinitionRef().getName()
	                +"' referenced by TreeViewDefinition '"+tvd.getName()+"' is not a RecordDefinition, referenced type IGNORED");	        
	    }
    }
	
	/**
	 * Depth first: data-type nodes, then field nodes, then this node's own renderer, so child
	 * icons are indexed before the parent's. There is no guard against a node appearing twice.
	 */
	private void loadNodeView(NodeView nodeView, TreeViewDefinition tvd, List imageList)
	{
		NodeDataTypes dataTypes = nodeView.getDataTypes();
		if(dataTypes!=null)
		{
			for(int i=0;i<dataTypes.getNumberNodess();i++)
			{
			  NodeView dataNodeView = dataTypes.getNodes(i);
			  loadNodeView(dataNodeView, tvd, imageList);
 			}
		}
		
		NodeFields nodeFields = nodeView.getFields();
		if(nodeFields!=null)
		{
			for(int i=0;i< nodeFields.getNumberNodess();i++)
			{
			  NodeView fieldNodeView = nodeFields.getNodes(i);
			  loadNodeView(fieldNodeView, tvd, imageList);
 			}
		}
		
		loadTreeNodeRenderer(nodeView.getRenderer(),tvd, imageList);
	}
	
	private void loadTreeNodeRenderer(TreeNodeRenderer tnr, TypeDefinition scopingType, List imageList)
    {
	    if (tnr != null)
	    {
	        // Reset first so a renderer whose icon is missing or of the wrong type keeps -1 rather
	        // than an index from an earlier pass.
	        tnr.setImageID(-1);
	    	ImageResourceDescriptorReference irdRef = tnr.getIconSource();
		    if(irdRef != null)
		    {
		        Locator.getInstance().resolveReference(irdRef,scopingType);  
		        try
		        {
		            ImageResourceDescriptor imageRD = irdRef.getImageResourceDescriptor();
		            if (imageRD!=null)
		            {
			            imageList.add("/"+Locator.constructResourcePath(imageRD));
			            // The image ID is the renderer's index into imageList, so it matches the
			            // order of the names sent to the client. The first icon found gets 0, the
			            // next gets 1, and so on.
			            tnr.setImageID(imageList.size()-1);
		            }
		            else
		            {
		                ShipsLog.out.asError("The ImageResource '"+irdRef.getName()+"' referenced within Type '"+scopingType.getName()+" cannot be found");
		            }
		        }
				catch(ClassCastException cce)
			    {
				    ShipsLog.out.asError("The ImageResource '" + irdRef.getName() + "' referenced within Type '"+
					    scopingType.getName()+ "' is not a ImageResouceURL, referenced type IGNORED");
				}
            } 
	    }
    }
	
	private void loadFieldViews(FieldView[] fieldViews, TypeDefinition scopingType, List previousRVDRs,List imageList)
    {
	    for (int i = 0; i < fieldViews.length; i++)
	    {
            loadTreeNodeRenderer(fieldViews[i].getRenderer(),scopingType, imageList);
	        loadRecordViewDefinition(fieldViews[i].getRecordViewDefinitionReference(), scopingType, previousRVDRs, imageList);
        }
    }
	
    protected AbstractProperty findInstanceProperty( String propertyName, int hash ) throws EcmaScriptException
    {
        FormItem[] formItems = getFormItems();
        for( int i = 0; i < formItems.length; i++ )
        {
          // The cheap hash comparison runs before the string comparison. Index i of the form items
          // also selects the matching form control.
          if( formItems[i].getNameHash() == hash && formItems[i].getName().equals( propertyName ))
          {
            final GTFormControl formControl = getFormControl( i );
            
            return new ReadOnlyProperty( propertyName ){ public ESValue getValue() throws EcmaScriptException
            {
              return formControl;
            }};
          }  
        }

        // Form items are checked first, so an item named FORM_ID hides this property.
        if( propertyName.equals( "FORM_ID" ))
        {
            return new ReadOnlyProperty( "FORM_ID" ){ public ESValue getValue() throws EcmaScriptException
            {
              // The ID is read at each access, so it follows whatever client instance is current
              // at that moment.
              return ESNumber.valueOf( clientFormInstance.getFormID() );
            }};
        }
 
        return super.findInstanceProperty( propertyName, hash );
    }

    private ViewDefinition getComponentView(DataComponent dataComponent)
    {
        ViewDefinition viewDefinition = null;
        ViewDefinitionReference vdr = null;
        if (dataComponent instanceof ListBox)
            vdr = ((ListBox)(dataComponent)).getViewDefinition();
        else if ((Object) dataComponent instanceof Combo)
            vdr = ((Combo)(Object)(dataComponent)).getViewDefinition();
        else if ((Object) dataComponent instanceof Menu)
            vdr = ((Menu)(Object)(dataComponent)).getViewDefinition();

        GTFormControl formControl = formControlFromComponentName(dataComponent.getName());

        // A view set on the list view control overrides the component's own reference. Clearing
        // vdr skips the lookup below.
        if (formControl instanceof GTListViewControl)
        {
            GTListViewControl listViewControl = (GTListViewControl)formControl;
            ViewDefinition overrideView = listViewControl.getViewDefinition();
            if (overrideView != null)
            {
                viewDefinition = overrideView;
                vdr = null;
            }
        }

        if (vdr != null)
        {
            try {
                viewDefinition = getLatestViewDefinition(dataComponent, vdr);
            }
            catch (ClassCastException cce) {
                ShipsLog.out.asError("The View '" + vdr.getName()
                        + "' referenced by Form component '"+
                        dataComponent.getName() +
                        "' is not a ViewDefinition, referenced type IGNORED");
                viewDefinition = null;
            }
        }
        return viewDefinition;
    }

}
