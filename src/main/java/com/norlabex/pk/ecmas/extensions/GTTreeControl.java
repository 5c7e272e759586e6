/*
 * Builds and maintains a server-side tree control for a scripted form by walking a record value,
 * which may be a list, together with an optional view definition. The result is a flat list of
 * node controls in which a node's ID is its index and its parent ID links it into the tree. Of the
 * three construction paths, only the TreeViewDefinition path records value paths, so a node's
 * initialised, expanded and selected state can carry over to a rebuild. The other two are a
 * RecordViewDefinition path and a plain path that makes a node for each non-null field. Client
 * events and script calls select, expand and collapse nodes, and on incremental trees an expansion
 * runs the node's initialiser script method and rebuilds. Plugin injectors can add nodes to the
 * list handed out and can take over events on those nodes.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldView;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.IconFormat;
import com.norlabex.common.bpd.base.ImageResourceDescriptorReference;
import com.norlabex.common.bpd.base.ListViewDefinition;
import com.norlabex.common.bpd.base.NodeDataTypes;
import com.norlabex.common.bpd.base.NodeFields;
import com.norlabex.common.bpd.base.NodeView;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.RecordViewDefinition;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.TreeNodeRenderer;
import com.norlabex.common.bpd.base.TreeViewDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.translation.IStringTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.OS;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspMultiEvent;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IGTTreeNodeInjector;
import com.norlabex.pk.ecmas.common.SelectableControl;
import com.norlabex.pk.ecmas.extensions.format.ESFormatter;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.jdbc.DatabaseObjectPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Tree control exposed to scripts. Node IDs are positions in the nodes list, so a rebuild
 * renumbers nodes from zero. State keyed by node ID, such as the view and prototype maps and the
 * selection bits, must therefore be read against whichever build is current.
 */
public class GTTreeControl extends GTFormControl implements SelectableControl
{
    /**
     * serial uid
     */
    private static final long serialVersionUID = 211482794842803594L;
    /**
     * sentinel for creating recordviews *
     */
    private static final RecordDefinitionReference DONT_CHECK = new RecordDefinitionReference();
    protected final static int CLIENT_DESELECT_ALL = -2;
    /**
     * reference to formhandler.form item wrapping this control
     */
    private final TreeComponent formTree;
    /**
     * list of nodes in the tree *
     */
    private final List /*<GTTreeNodeControl>*/ nodes;
    /**
     * list of selected nodes
     */
    private BitSet selectedNodes;
    /**
     * tree expand and collapse *
     */
    private boolean expandAll;
    /**
     * map of node views, keyed on the node id of the corresponding node control
     */
    private final Map /*<Integer, NodeView>*/ idNodeViews = new Hashtable /*<Integer, NodeView>*/();
    /**
     * Record prototype behind each node ID, filled by applyNodeView and by the eight-argument
     * createNodeForRecord at the same time as idNodeViews.
     */
    private final Map /*<Integer, RecordDefinitionPrototype>*/ idPrototypes = new Hashtable /*<Integer, RecordDefinitionPrototype>*/();
    /**
     * the tree definition which is currently active
     */
    private TreeViewDefinition treeViewDefinition;
    /**
     * the recorddef/objectdefinitionprototype instance to construct the tree from
     */
    private ESValue rootValue;
    /**
     * to be able to update the tree when a node init initiates a data change (expansions) *
     */
    private boolean expansionCausedDataChange = false;
    /**
     * node ids to expand while the tree is being built
     */
    private final ArrayList /*<Integer>*/ initialExpansions;
    /**
     * views and records along the path currently being built
     */
    private final Stack /*<NodeView>*/ activePath = new Stack();
    /**
     * Parallel to activePath: entry i is the record definition being built under view i.
     * getBaseView and getLocation index both stacks together, so every push or pop has to be made
     * on both.
     */
    private final Stack /*<RecordDefinition>*/ activeRecord = new Stack();
    /**
     * plugins that inject nodes into the tree
     */
    private final List treeNodeInjectors = new ArrayList();

    /**
     * Package-private. The control is created for one tree item of a form and starts with an empty
     * node list, no selection and no queued expansions.
     */
    GTTreeControl( FormPrototype fPrototype, int componentId )
    {
        super( fPrototype, componentId );

        // The form item at componentId must be a TreeComponent, otherwise the cast throws
        // ClassCastException.
        this.formTree = (TreeComponent) fPrototype.getFormItem( componentId );

        this.nodes = new ArrayList();
        this.selectedNodes = new BitSet();
        this.initialExpansions = new ArrayList();

    }

    public TreeComponent getFormTree()
    {
        return formTree;
    }

    /**
     * Injectors are kept in insertion order. injectNodes chains them in that order, and for events
     * on injected nodes the first injector that claims a node ID handles it.
     */
    public void addTreeNodeInjector( IGTTreeNodeInjector injector )
    {
        treeNodeInjectors.add( injector );
    }

    public void rmvTreeNodeInjector( IGTTreeNodeInjector injector )
    {
        treeNodeInjectors.remove( injector );
    }

    /**
     * Read from the form item on every call. When true, a collapsed node with an initialiser and
     * no children gets a placeholder child, and a client expansion runs that initialiser.
     */
    private boolean isIncremental()
    {
        return formTree.getIncrementalLoading();
    }

    /**
     * construct the tree components by interpreting the structure of the given RecordViewDefinition
     * and creating actual nodes off it. build order is top-down
     */
    void constructTree( RecordViewDefinition rvd,
            RecordDefinitionPrototype rdp )
            throws EcmaScriptException
    {
        // Clearing first makes the root created next get ID 0 with parent -1. This path passes no
        // previous nodes, so earlier expansion, initialisation and selection are not carried over,
        // and the selection bits start empty.
        nodes.clear();
        // Remembering the definition and value lets getConstructedTreeNodes repeat this same kind
        // of build later.
        this.def = rvd;
        this.recordView = rdp;
        this.selectedNodes = new BitSet();

        GTTreeNodeControl node = createNodeForRecord( rvd, rdp, -1 );
        // Only a ListViewDefinition root gets one child per list element. The cast of rdp to
        // ListDefinitionPrototype assumes the value has the list shape the view describes.
        if ( rvd instanceof ListViewDefinition )
        {
            createNodesForList( (ListViewDefinition) rvd, (ListDefinitionPrototype) rdp,
                    node.getNodeID() );
        }

    }

    /**
     * construct the nodes given a treeviewdef
     */
    boolean constructTree( TreeViewDefinition tvd,
            RecordDefinitionPrototype rdp, boolean clearSelection )
            throws EcmaScriptException
    {
        this.def = tvd;
        this.recordView = rdp;

        // updateNode sets this flag after running an initialiser. The next call then returns false
        // without rebuilding unless the record's modification number has risen above lastModified.
        // The flag is cleared either way, so at most one rebuild is skipped per flag.
        if ( expansionCausedDataChange )
        {
            expansionCausedDataChange = false;

            if ( recordView != null && recordView.getModificationNumber() <= lastModified )
            {
                return false;
            }
        }
        // The current nodes' value paths are captured before the list is cleared. createNewNode
        // can then match each new node to the old node at the same path and copy its state across.
        Map/*<NodePath, GTTreeNodeControl>*/ previousNodes =
                getPreviousNodes( nodes );
        nodes.clear();

        // The client's selection is always cleared. When clearSelection is false the server bits
        // stay, and createNewNode re-marks rebuilt nodes whose old counterpart was selected.
        client.clearTreeNodeSelection( this.getFormId(), this.objectID );

        if ( clearSelection )
            selectedNodes = new BitSet();

        // Kept so updateNode can pass the same root value back in when it rebuilds after running
        // an initialiser.
        rootValue = rdp;
        if ( tvd != null )
        {
            this.treeViewDefinition = tvd;
            // The image list is shared by the whole build, because applyTreeNodeRenderer may
            // append new icons to it and record their indexes as image IDs.
            TreeComponent treeComponent = (TreeComponent)formPrototype.getFormItem( componentId );
            List imageList = formPrototype.getImageListForTree( treeComponent );
            NodeView rootNodeView = tvd.getRootNode();
            // The path starts with the root value, matching the root path getPreviousNodes
            // computes from a root node's user value. The dropLast after handleRecord removes this
            // entry again.
            NodePath path = new NodePath( rdp );
            // Clearing both stacks keeps entries left by an earlier build that ended in an
            // exception out of getBaseView and getLocation.
            activePath.clear();
            activeRecord.clear();
            handleRecord( rootNodeView, rdp, -1, null, imageList, path, previousNodes );
            path.dropLast();
        }
        else
        {
            // With no tree view this falls back to the plain build with one node per non-null
            // field, and still reports that it rebuilt.
            constructTree( rdp );
        }
        return true;
    }

    /**
     * Relies on each parent coming before its children in the list, which holds because builds run
     * top-down. A parent's path is therefore already in treePaths when its child is reached. If
     * two nodes end up with equal paths, the later one replaces the earlier one in the result.
     */
    private Map/*<NodePath, GTTreeNodeControl>*/ getPreviousNodes(
            List /*<GTTreeNodeControl>*/ nodes )
    {
        /**
         * working out node paths and common nodes
         */
        Map/*<Integer, NodePath>*/ treePaths = new HashMap();
        Map/*<NodePath, GTTreeNodeControl>*/ previous = new HashMap();
        Iterator/*<GTTreeNodeControl>*/ it = nodes.iterator();
        GTTreeNodeControl node = null;
        NodePath path = null;
        for ( ; it.hasNext(); )
        {
            node = (GTTreeNodeControl) it.next();
            // get the parent's path, add the current object
            path = getPath( node, treePaths );
            treePaths.put( node.getNodeID(), path );

            previous.put( path, node );
        }
        return previous;
    }

    /**
     * A root (parent -1) starts a fresh path; any other node copies its parent's path and appends
     * its own user value. For example, root R with field child F gives [R, F]. A parent missing
     * from treePaths yields an empty starting path, because the copy constructor accepts null.
     */
    private NodePath getPath( GTTreeNodeControl node,
            Map/*<Integer, NodePath>*/ treePaths )
    {
        NodePath path = null;
        if ( node.getParentID() != -1 )
        {
            NodePath previousPath = (NodePath) treePaths.get( node.getParentID() );
            path = new NodePath( previousPath );
        }
        else
            path = new NodePath();
        path.addToPath( node.getUserValue() );
        return path;

    }

    /**
     * construct straightforward tree from the recorddefinition given, all fields and subrecords/listitems are included
     */
    void constructTree( RecordDefinitionPrototype rdp )
            throws EcmaScriptException
    {
        // Builds nodes from every instance field, without views. No paths or previous nodes are
        // passed, so only expandAll and queued initial expansions affect expansion, and the
        // selection bits start empty.
        nodes.clear();
        this.recordView = rdp;
        this.selectedNodes = new BitSet();

        GTTreeNodeControl recordInstanceNode = createNodeForRecord( rdp, -1 );

        if ( rdp instanceof ListDefinitionPrototype )
        {
            createNodesForList( (ListDefinitionPrototype) rdp, recordInstanceNode.getNodeID() );
        }
    }

    private void createNodesForList( ListViewDefinition lvd,
            ListDefinitionPrototype ldp, int nodeID )
            throws EcmaScriptException
    {
        // The list view's record definition and the value's record definition must be the same
        // object. Two equal but separate definitions still count as a mismatch.
        RecordDefinition componentRD = lvd.getRecordDefinitionRef().getRecordDefinition();
        RecordDefinition valueRD = ldp.getRecordDefinition();

        if ( componentRD != valueRD )
        {
            throw new EcmaScriptException( "Error whilst creating node for '"
                    + lvd.getName() + "' a ListDefinition mismatch [" + componentRD.getName()
                    + "!=" + valueRD.getName() + "]" );
        }
        RecordViewDefinition cov = lvd.getContentObjectView();
        if ( cov != null )
        {
            List/*<RecordDefinition>*/ contents =
                    (List/*<RecordDefinition>*/) ldp.toJavaObject();
            // With the sentinel installed, createNodeForRecord skips the type check for each
            // element. The content view keeps this reference after the call, so later builds using
            // it skip the check too.
            cov.setRecordDefinitionRef( DONT_CHECK );
            // Record elements get a node laid out by the content view, and nested lists recurse
            // through the viewless overload. Database holders become composite nodes, and any
            // other element aborts the build. With no content view the list gets no children.
            for ( int i = 0; i < contents.size(); i++ )
            {
                Object listEl = contents.get( i );
                if ( listEl instanceof RecordDefinitionPrototype )
                {
                    GTTreeNodeControl node = createNodeForRecord( cov,
                            (RecordDefinitionPrototype) contents.get( i ), nodeID );
                    if ( listEl instanceof ListDefinitionPrototype )
                    {
                        createNodesForList( (ListDefinitionPrototype) listEl, node.getNodeID() );
                    }
                }
                else if ( listEl instanceof DBObjectHolder )
                {

                    // Passing no path and no views makes the composite node use the viewless field
                    // build for its tables.
                    createNodeForCompositeFetch( (NodeView)null, (DBObjectHolder) listEl, nodeID, (String)null, null, null, null );

                }
                else
                {
                    throw new EcmaScriptException( "Error whilst creating node for '" + lvd.getName()
                            + "' content at index " + i + " is not of RecordDefinition" );
                }
            }
        }
    }

    /**
     * Viewless list build. Script null entries are skipped, and plain script objects that are not
     * records produce no node.
     */
    private void createNodesForList( ListDefinitionPrototype ldp, int nodeID )
            throws EcmaScriptException
    {
        List/*<ESValue>*/ contents = (List/*<ESValue>*/) ldp.toJavaObject();
        for ( int i = 0; i < contents.size(); i++ )
        {
            ESValue listElValue = (ESValue) contents.get( i );
            if ( listElValue == ESNull.theNull )
                continue;
            // A non-null element that is not an ESObject makes this cast throw ClassCastException
            // before the type checks below are reached.
            ESObject listEl = (ESObject) listElValue;

            if ( listEl instanceof RecordDefinitionPrototype )
            {

                GTTreeNodeControl node = createNodeForRecord(
                        (RecordDefinitionPrototype) contents.get( i ), nodeID );
                if ( listEl instanceof ListDefinitionPrototype )
                {
                    createNodesForList( (ListDefinitionPrototype) listEl, node.getNodeID() );
                }
            }
            else if ( listEl instanceof DBObjectHolder )
            {
                createNodeForCompositeFetch( (NodeView)null, (DBObjectHolder) listEl, nodeID, (String)null, null, null, null );
            }
            else if ( listEl instanceof ObjectPrototype )
            {
                Enumeration properties = ( (ObjectPrototype) listEl ).getProperties();
                // TODO: handle object properties that are lists AND situation where more than one property
                // does not fit RecordDefinition criteria
                properties.hashCode();
            }
            else
            {
                throw new EcmaScriptException( "Error whilst creating node for '"
                        + ldp.getESClassName() + "' content at index " + i
                        + " is not of RecordDefinition" );
            }
        }
    }

    /**
     * Each element is appended to the path before it is handled and removed afterwards, so element
     * paths look like [..., list, element]. The return value reports whether any node was made,
     * which handleRecord uses to decide on a placeholder.
     */
    private boolean createNodesForList( NodeView nodeView, ListDefinitionPrototype ldp,
            int parentNodeID, List imageList, NodePath path,
            Map/*<NodePath, GTTreeNodeControl> */previousNodes )
            throws EcmaScriptException
    {
        boolean createdNodes = false;
        List/*<ESValue>*/ contents = (List/*<ESValue>*/) ldp.toJavaObject();
        for ( int i = 0; i < contents.size(); i++ )
        {
            Object listEl = contents.get( i );
            path.addToPath( listEl );
            if ( listEl instanceof RecordDefinitionPrototype )
            {

                NodeDataTypes nodeDataTypes = nodeView.getDataTypes();
                // Every record element is laid out with the first data-type node view, whatever
                // its record type. A recursive view then resolves its real layout through
                // getBaseView.
                if ( nodeDataTypes != null && nodeDataTypes.getNumberNodess() > 0 )
                {
                    NodeView dataNodeView = nodeDataTypes.getNodes( 0 );
                    if ( dataNodeView.getIncluded() )
                    {
                        createdNodes |= handleRecord( dataNodeView, (RecordDefinitionPrototype) listEl,
                                parentNodeID, null, imageList, path, previousNodes );
                    }
                }

            }
            else if ( !nodeView.getHideNulls() )
            {
                // A non-record element (for example a null entry) gets a node with a null user
                // value and no text set, unless the view hides nulls.
                createNewNode( parentNodeID, null, path, previousNodes );
                createdNodes = true;
            }
            path.dropLast();
        }
        return createdNodes;
    }

    private boolean createNodeForCompositeFetch( NodeView nodeView, DBObjectHolder holder,
            int parentNodeID, String name, List imageList, NodePath path,
            Map previousNodes )

            throws EcmaScriptException
    {
        // One parent node represents the holder and is labelled by name or by the holder's text.
        // Each table below it gets a child labelled with the table name at the same index, so the
        // two arrays are read in step.
        GTTreeNodeControl gttnc = createNewNode( parentNodeID, holder, path, previousNodes );
        TreeNodeRenderer renderer = nodeView != null?
                                        nodeView.getRenderer():null;
        gttnc.setText( name == null ? holder.toString() : name );

        DatabaseObjectPrototype[] tables = holder.getDBObjects();
        String[] names = holder.getTableNames();
        DatabaseObjectPrototype table = null;
        for ( int j = 0; j < tables.length; j++ )
        {
            table = tables[j];
            // A null path means a viewless caller, so the table uses the viewless field build.
            // Otherwise each table is put on the path, built with the eight-argument overload and
            // taken off again. The method returns true unless it throws.
            if ( path == null )
            {
                createNodeForRecord( table, gttnc.getNodeID(), names[j] );
                continue;
            }
            path.addToPath( table );
            createNodeForRecord( (NodeView)null, (NodeView)null, table, gttnc.getNodeID(), names[j],
                    imageList, path, previousNodes );
            path.dropLast();
        }
        return true;
    }

    private GTTreeNodeControl createNodeForRecord( RecordViewDefinition rvd,
            RecordDefinitionPrototype rdp, int parentNodeID )
            throws EcmaScriptException
    {

        // When the view carries the sentinel reference, passed stays true and no definitions are
        // compared.
        boolean passed = true;
        RecordDefinition componentRD = null;
        RecordDefinition valueRD = null;
        if ( rvd == null )
        {
            throw new EcmaScriptException( "Error whilst creating node for '"
                    + rdp.getTypeDefinition().getName() + "', null view given" );
        }
        else if ( rvd.getRecordDefinitionRef() != DONT_CHECK )
        {
            componentRD = rvd.getRecordDefinitionRef().getRecordDefinition();
            valueRD = rdp.getRecordDefinition();
            passed = ( componentRD == valueRD );
        }
        // The node is added to the list before the mismatch check throws. Its text comes from the
        // renderer's locale or the value's text, and each field view then adds children under it.
        GTTreeNodeControl gttnc = createNewNode( parentNodeID, rdp, null, null );
        if ( !passed )
        {
            throw new EcmaScriptException( "Error whilst creating node for '" + rvd.getName()
                    + "' a RecordDefinition mismatch [" + componentRD.getName() + "!="
                    + valueRD.getName() + "]" );
        }
        TreeNodeRenderer tnr = rvd.getRenderer();

        if ( tnr == null )
        {
            gttnc.setText( rdp.toString() );
        }
        else
        {
            // The static renderer overload is used here: no image list is passed, so formatted
            // icons are not looked up.
            applyTreeNodeRenderer( tnr, gttnc, rdp, client.getFormLocale() );

        }
        FieldView[] fieldViews = rvd.getFieldViews();
        if ( fieldViews != null )
        {
            for ( int i = 0; i < fieldViews.length; i++ )
            {
                createNodeForFieldView( fieldViews[i], rdp, gttnc.getNodeID() );
            }
        }
        return gttnc;
    }

    /**
     * Delegates with no name, so the node text is the prototype's own text.
     */
    private GTTreeNodeControl createNodeForRecord( RecordDefinitionPrototype rdp,
            int parentNodeID )
            throws EcmaScriptException
    {
        return createNodeForRecord( rdp, parentNodeID, null );
    }

    private GTTreeNodeControl createNodeForRecord( RecordDefinitionPrototype rdp,
            int parentNodeID,
            String name )
            throws EcmaScriptException
    {
        // The text is the given name or else the value's text. Each instance field then becomes a
        // child through createNodeForField, which recurses into record-valued fields.
        GTTreeNodeControl gttnc = createNewNode( parentNodeID, rdp, null, null );

        gttnc.setText( getSafeText( rdp, name ) );
        RecordDefinition.InstanceFields ifields = rdp.getRecordDefinition().getInstanceFields();
        if ( ifields != null )
        {
            FieldDefinition[] fields = ifields.getFields();
            for ( int i = 0; i < fields.length; i++ )
            {
                createNodeForField( fields[i], rdp, gttnc.getNodeID() );
            }
        }
        return gttnc;
    }

    /**
     * Core of the tree-view build. Creates at most one node for a record, then adds child nodes
     * for its fields and, for lists, its elements. Returns whether this record or anything below
     * it produced a node, so callers can tell an empty subtree apart.
     */
    private boolean handleRecord( NodeView nodeView, RecordDefinitionPrototype rdp,
            int parentNodeID, String name, List imageList, NodePath path,
            Map previousNodes )
            throws EcmaScriptException
    {
        boolean nodesCreated = false;
        NodeView childView = nodeView;
        // A recursive view has no layout of its own. It borrows the view of the outermost active
        // level whose record definition equals this record's, and throws with the active path when
        // none exists.
        if ( nodeView.getRecursive() )
        {
            childView = getBaseView( rdp );
        }
        if ( childView == null )
        {
            throw new EcmaScriptException( "Error whilst creating node for '" + nodeView.getName()
                    + "' Could not find view for record " + rdp.getTypeDefinitionAddress()
                    + ". Location:" + getLocation() );
        }
        // These pushes are matched by the pops near the end. getLocation's message and
        // getBaseView's lookup both depend on the stacks mirroring the levels being built.
        activePath.push( childView );
        activeRecord.push( rdp.getRecordDefinition() );
        int nodeID = parentNodeID;
        // Starts true so that a record shown only through its children, which has no node of its
        // own, never gets a placeholder child.
        boolean expanded = true;

        Object lastPath = null;
        if ( !nodeView.getShowChildrenOnly() )
        {
            TreeNodeRenderer tnr = nodeView.getRenderer();
            ImageResourceDescriptorReference imgRef = tnr.getIconSource();
            TreeNodeRenderer.Locale locale = tnr.getLocale();
            if ( locale != null )
            {
                Format format = locale.getFormat();
                String label = locale.getLabel();
                TreeNodeRenderer.Locale childLocale = childView.getRenderer().getLocale();
                IconFormat iconFormat = locale.getIconFormat();

                // 'Inheriting' the format and label of the Record node
                if ( format == null && label == null && childLocale != null )
                {
                    locale.setLabel( childLocale.getLabel() );
                    locale.setFormat( childLocale.getFormat() );
                }
                if ( iconFormat != null )
                {
                    locale.setIconFormat( iconFormat );
                }
                if ( imgRef != null )
                {
                    nodeView.getRenderer().setIconSource( imgRef );
                }
            }
            // Passing the view stores it under the new ID at creation. The four-argument overload
            // passes null instead, which removes any entry an earlier build left at that ID.
            GTTreeNodeControl gttnc = createNewNode( parentNodeID, rdp, path, previousNodes, nodeView );
            nodeID = gttnc.getNodeID();
            applyNodeView( gttnc, nodeView, rdp, name, imageList );
            // Read only after applyNodeView, which may mark the node as starting expanded.
            expanded = gttnc.getExpanded();
            nodesCreated = true;
        }
        else
        {
            // The caller has already appended this record to the path. Removing it gives children
            // paths that skip the record, and it is put back at the end so the caller's own
            // dropLast removes the right entry.
            lastPath = path.getLast();
            path.dropLast();
        }
        boolean childCreatedNodes = false;
        // When the record has no node of its own, nodeID is still the parent's ID and the children
        // attach to that parent.
        childCreatedNodes = createNodesForFields( childView, rdp, nodeID, imageList, path,
                previousNodes );
        if ( rdp instanceof ListDefinitionPrototype )
        {
            childCreatedNodes |= createNodesForList( childView, (ListDefinitionPrototype) rdp,
                    nodeID, imageList, path,
                    previousNodes );
        }
        // A collapsed incremental node with an initialiser and no real children gets a
        // "Loading..." child, so the client shows it as expandable until the initialiser fills it.
        if ( !childCreatedNodes && isIncremental()
                && !expanded && nodeView.getNodeInitialiser() != null )
        {
            createDummyNode( nodeID );
            nodesCreated = true;
        }
        activePath.pop();
        activeRecord.pop();
        if ( lastPath != null )
        {
            path.addToPath( lastPath );
        }
        return nodesCreated || childCreatedNodes;
    }

    /**
     * Builds one line per active level, outermost first, as "view name -> record logical URL", for
     * the error raised when a recursive view cannot be resolved.
     */
    private String getLocation()
    {
        StringBuilder sb = new StringBuilder( OS.LINE_SEPARATOR );
        for ( int i = 0; i < activePath.size(); i++ )
        {
            NodeView path = (NodeView) activePath.get( i );
            RecordDefinition rd = (RecordDefinition) activeRecord.get( i );
            sb.append( path.getName() ).append( " -> " ).append( rd.getLogicalUrl() ).append( OS.LINE_SEPARATOR );
        }
        return sb.toString();
    }

    private void applyNodeView( GTTreeNodeControl gttnc, NodeView nodeView,
            RecordDefinitionPrototype rdp, String name, List imageList )
            throws EcmaScriptException
    {
        // Records the view and prototype under the node's ID. updateNode later reads the view to
        // find the initialiser or depopulator.
        setNodeView( gttnc.getNodeID(), nodeView );
        Integer nodeIDInteger = gttnc.getNodeID();
        idPrototypes.put( nodeIDInteger, rdp );

        if ( !gttnc.getExpanded() && nodeView.getStartExpanded() )
        {
            // start expanded
            gttnc.setFlag( 2 );
        }
        // The depopulator name counts as present whenever it is not the empty string, so a null
        // name also sets this flag.
        if ( hasDepopulationMethod( nodeView ) )
        {
            // node has a depopulation method
            gttnc.setFlag( 4 );
        }
        TreeNodeRenderer tnr = nodeView.getRenderer();
        if ( tnr == null )
        {
            gttnc.setText( getSafeText( rdp, name ) );
        }
        else
        {
            applyTreeNodeRenderer( tnr, gttnc, rdp, client.getFormLocale(), imageList );

        }
    }

    private boolean hasDepopulationMethod( NodeView nodeView )
    {
        return !"".equals( nodeView.getNodeDepopulator() );
    }

    private GTTreeNodeControl createNodeForRecord( NodeView nodeView, NodeView childrenView,
            RecordDefinitionPrototype rdp,
            int parentNodeID, String name, List imageList, NodePath path,
            Map /*<NodePath,GTTreeNodeControl>*/ previousNodes )
            throws EcmaScriptException
    {
        int nodeID = parentNodeID;
        activePath.push( nodeView );
        activeRecord.push( rdp.getRecordDefinition() );
        // Used for composite-fetch tables. It always creates a node, sets its view and prototype,
        // marks start-expanded by ORing bit 2 into the existing flags, and builds children from
        // childrenView's field list.
        GTTreeNodeControl gttnc = createNewNode( parentNodeID, rdp, path, previousNodes );
        setNodeView( gttnc.getNodeID(), nodeView );
        Integer nodeIDInteger = gttnc.getNodeID();
        idPrototypes.put( nodeIDInteger, rdp );

        if ( !gttnc.getExpanded() && nodeView.getStartExpanded() )
        {
            int flags = gttnc.getFlags();
            // start expanded
            flags |= 2;
            gttnc.setFlags( flags );
        }
        TreeNodeRenderer tnr = nodeView.getRenderer();
        if ( tnr == null )
        {
            gttnc.setText( getSafeText( rdp, name ) );
        }
        else
        {
            applyTreeNodeRenderer( tnr, gttnc, rdp, client.getFormLocale(), imageList );

        }

        nodeID = gttnc.getNodeID();
        boolean nodesCreatedForFields = false;
        // Unlike handleRecord, this adds no list elements. A placeholder made here does not change
        // the returned node.
        nodesCreatedForFields = createNodesForFields( childrenView, rdp, nodeID, imageList, path, previousNodes );
        if ( !nodesCreatedForFields && isIncremental()
                && !gttnc.getExpanded() && nodeView.getNodeInitialiser() != null )
        {
            createDummyNode( gttnc.getNodeID() );
        }
        activePath.pop();
        activeRecord.pop();
        return gttnc;
    }

    /**
     * A supplied name takes precedence over the value's own text.
     */
    private String getSafeText( RecordDefinitionPrototype rdp, String name )
    {
        return name == null ? rdp.toString() : name;
    }

    private boolean createNodesForFields( NodeView view, RecordDefinitionPrototype rdp,
            int parentNodeID, List imageList, NodePath path,
            Map previousNodes )
            throws EcmaScriptException
    {
        // Fields are visited in record-definition order. A field gets a node only when the view
        // lists a child node view with exactly the field's name and marks it included. Fields the
        // view does not name are left out.
        RecordDefinition.InstanceFields ifields = rdp.getRecordDefinition().getInstanceFields();
        boolean nodesCreatedForFields = false;
        if ( ifields != null )
        {
            NodeFields nodeFields = view.getFields();
            FieldDefinition[] fields = ifields.getFields();
            for ( int i = 0; i < fields.length; i++ )
            {
                NodeView fview = getNodeViewForField( nodeFields, fields[i].getName() );
                if ( fview != null && fview.getIncluded() )
                {
                    nodesCreatedForFields |= createNodeForField( fview, fields[i], rdp, parentNodeID, imageList, path, previousNodes );
                }
            }
        }
        return nodesCreatedForFields;
    }

    /**
     * Linear search in which the first view whose name equals the field name wins. Returns null
     * when the view has no field list or no view has that name.
     */
    private NodeView getNodeViewForField( NodeFields nodeFieldViews, String fieldName )
    {
        if ( nodeFieldViews != null )
        {
            for ( int i = 0; i < nodeFieldViews.getNumberNodess(); i++ )
            {
                NodeView view = nodeFieldViews.getNodes( i );
                if ( view.getName().equals( fieldName ) )
                    return view;
            }

        }
        return null;
    }

    private GTTreeNodeControl createNewNode( int parentNodeID, ESValue value,
            NodePath path, Map previousNodes ) throws EcmaScriptException
    {

        // Passing a null view removes any view an earlier build left under the new node's ID.
        return createNewNode( parentNodeID, value, path, previousNodes, null );
    }

    private GTTreeNodeControl createNewNode( int parentNodeID, ESValue value,
            NodePath path, Map previousNodes, NodeView nodeView )
            throws EcmaScriptException

    {

        // The ID is the current list size, so IDs are dense and equal to list indexes. Since
        // parents are created before children, a parent always has a smaller ID than its children.
        int nodeID = nodes.size();
        GTTreeNodeControl gttnc = new GTTreeNodeControl( formPrototype, componentId, value );
        gttnc.setNodeID( nodeID );
        gttnc.setParentID( parentNodeID );
        nodes.add( gttnc );
        setNodeView( nodeID, nodeView );
        GTTreeNodeControl previous = null;
        if ( previousNodes != null )
        {
            // A node matches its predecessor when the value path is identical element by element.
            // A null map means no carry-over.
            previous = (GTTreeNodeControl) previousNodes.get( path );
        }
        if ( previous != null )
        {
            gttnc.setInitialised( previous.getInitialised() );
        }
        // initialExpansions holds IDs queued by expandNode before any node existed. IDs follow
        // build order, so a queued ID expands whichever node lands at that position.
        if ( expandAll || initialExpansions.contains( nodeID )
                || ( previous != null && previous.getExpanded() ) )
        {
            // With sendToClient false this only sets the server flag: no client command is sent
            // and no initialiser runs during a build. An ID claimed by an injector is passed to
            // that plugin instead.
            processExpansion( nodeID, true, false, false );
        }
        // Selection carried over from the matching old node sets both the bit and the node's own
        // flag.
        if ( previous != null && previous.getSelected() )
        {
            selectedNodes.set( nodeID );
            gttnc.setSelected( true );
        }
        return gttnc;
    }

    private void setNodeView( int nodeID, NodeView nodeView )
    {
        // Keyed by a boxed ID. Removing the entry on null keeps a reused ID from pointing at an
        // older build's view.
        Integer nodeIDAsKey = new Integer( nodeID );
        if ( nodeView == null )
            idNodeViews.remove( nodeIDAsKey );
        else
        {
            idNodeViews.put( nodeIDAsKey, nodeView );
        }
    }

    private GTTreeNodeControl createDummyNode( int parentNodeID )
    {
        // A placeholder child holding an empty script string. It has no view or path, so it never
        // matches an earlier node, and it starts expanded only under expandAll.
        GTTreeNodeControl gttnc = new GTTreeNodeControl( formPrototype, componentId, new ESString( "" ) );
        gttnc.setNodeID( nodes.size() );
        gttnc.setParentID( parentNodeID );
        gttnc.setExpanded( gttnc.getExpanded() || expandAll );
        gttnc.setText( "Loading..." );
        nodes.add( gttnc );
        return gttnc;
    }

    /**
     * apply the tree node renderer: sets the image and uses the locale's label, or formats the value
     * when no label is defined
     */
    private static void applyTreeNodeRenderer( TreeNodeRenderer tnr,
            GTTreeNodeControl gttnc, ESValue value, String locale )
    {
        // The image ID is set first. With no locale the text is left unchanged; otherwise the
        // variant matching the form locale supplies a label, or the value is formatted when that
        // variant has no label.
        gttnc.setImageID( tnr.getImageID() );

        if ( tnr.getLocale() != null )
        {
            TreeNodeRenderer.Locale tnrLocale = tnr.getLocale().matchTreeNodeRendererVariant( locale );
            String label = tnrLocale.getLabel();
            if ( label == null )
            {
                Format format = tnrLocale.getFormat();
                label = ESFormatter.format( value, format, (GtEvaluator) gttnc.getEvaluator(), gttnc );
            }
            gttnc.setText( label );
        }
    }

    /**
     * apply the treenoderenderer: if the locale has an iconformat, the formatted icon is looked up in the
     * imagelist and added to it (and sent to the client) as required; then the node text is applied
     */
    private void applyTreeNodeRenderer( TreeNodeRenderer tnr,
            GTTreeNodeControl gttnc, ESValue value, String locale,
            List imageList )
            throws EcmaScriptException
    {

        // Image-list variant. An icon is only resolved when the locale has an icon format and an
        // image list was passed, and text is only applied when a locale exists.
        gttnc.setImageID( tnr.getImageID() );

        if ( tnr.getLocale() != null )
        {
            TreeNodeRenderer.Locale tnrLocale = tnr.getLocale().matchTreeNodeRendererVariant( locale );
            IconFormat iconFormat = tnrLocale.getIconFormat();
            if ( iconFormat != null && imageList != null )
            {
                Format iFormat = iconFormat.getFormat();
                if ( iFormat != null )
                {
                    String icon = ESFormatter.format( value, iFormat, (GtEvaluator) gttnc.getEvaluator(), gttnc );
                    // The formatted icon string is looked up by equality. For example, with the
                    // list [a, b] and icon a, the image ID becomes 0.
                    int iconIndex = imageList.indexOf( icon );
                    if ( iconIndex != -1 )
                    {
                        gttnc.setImageID( iconIndex );
                    }
                    else
                    {

                        try
                        {
                            // A new icon gets the index equal to the list size before it is added.
                            // For example, [a, b] plus c sends an add command and gives ID 2. When
                            // the list is empty, the single-icon list is sent whole instead.
                            if ( imageList.isEmpty() )
                            {
                                String[] images =
                                {
                                    icon
                                };
                                client.sendTreeImageList( images, formPrototype.getFormId(), objectID );
                            }
                            else
                                client.sendAddTreeNodeImageCommand( formPrototype.getFormId(), objectID, icon );

                            gttnc.setImageID( imageList.size() );
                            imageList.add( icon );
                        }
                        catch ( ClientCommunicationException e )
                        {
                            // The send happens before setImageID and the list append, so on
                            // failure the node keeps the renderer's image ID and the list is
                            // unchanged.
                            throw new EcmaScriptException( "Client Session send error when sending  add image Command for object "
                                    + objectID );
                        }
                    }
                }
            }
            applyNodeText( tnr, gttnc, value, locale, tnrLocale );
        }
    }

    protected void applyNodeText( TreeNodeRenderer tnr, GTTreeNodeControl gttnc, ESValue value,
            String locale, TreeNodeRenderer.Locale tnrLocale )
    {
        // A translation found for the renderer's key replaces the locale label. The value is
        // formatted in every case. A defined format replaces the label, and the formatted text is
        // also used when the label is null or empty. For example, label "Name" with no format
        // gives "Name".
        IStringTranslation stringTranslation =
                TranslationUtils.getStringTranslation( tnr.getTranslationKey(), locale, null );
        String label = stringTranslation != null ? stringTranslation.getStringValue() : tnrLocale.getLabel();
        Format format = tnrLocale.getFormat();
        String formattedlabel = ESFormatter.format( value, format, (GtEvaluator) gttnc.getEvaluator(), gttnc );
        if ( format != null )
            label = formattedlabel;
        else if ( ( label == null ) || ( label.equals( "" ) ) )
            label = formattedlabel;
        gttnc.setText( label );
    }

    /**
     * create the node(s) for the field picked out of the containing record by the given field view
     */
    private void createNodeForFieldView( FieldView fieldView,
            RecordDefinitionPrototype containingRecord, int parentNodeID )
            throws EcmaScriptException
    {
        // A class field is read by index from the record's constructor; any other field is read
        // from the instance variables. Null or undefined values produce no node.
        ESValue fieldValue;
        if ( fieldView.getIsClassField() )
        {
            fieldValue = containingRecord.getConstructor().getClassVariableValue(
                    fieldView.getFieldIndex() );
        }
        else
        {
            fieldValue = containingRecord.getInstanceVariableValue( fieldView.getFieldIndex() );
        }
        if ( fieldValue == ESNull.theNull || fieldValue == ESUndefined.theUndefined )
        {
            return;
        }
        // With a record view reference, a record value is laid out by that view and, for a list
        // view, also gets its elements, while any other value is rejected. Without one the value
        // becomes a leaf, labelled by the field view's renderer or by its own text.
        if ( fieldView.getRecordViewDefinitionReference() != null )
        {
            RecordViewDefinition rvd = fieldView.getRecordViewDefinitionReference().getRecordViewDefinition();
            if ( fieldValue instanceof RecordDefinitionPrototype )
            {
                GTTreeNodeControl node = createNodeForRecord( rvd, (RecordDefinitionPrototype) fieldValue,
                        parentNodeID );
                if ( rvd instanceof ListViewDefinition )
                {
                    createNodesForList( (ListViewDefinition) rvd, (ListDefinitionPrototype) fieldValue,
                            node.getNodeID() );
                }
            }
            else if ( fieldValue != ESNull.theNull && fieldValue != ESUndefined.theUndefined )
            {
                throw new EcmaScriptException(
                        "Error whilst creating tree control: field view contains RecordViewDefinition " +
                        " for value that is not a RecordDefinition: field " + fieldView.getFieldName() );
            }
        }
        else
        {
            GTTreeNodeControl gttnc = null;
            gttnc = createNewNode( parentNodeID, fieldValue, null, null );
            if ( fieldView.getRenderer() != null )
            {
                applyTreeNodeRenderer( fieldView.getRenderer(), gttnc, fieldValue, client.getFormLocale() );
            }
            else
                gttnc.setText( fieldValue.toString() );
        }
    }

    private void createNodeForField( FieldDefinition field,
            RecordDefinitionPrototype containingRecord,
            int parentNodeID )
            throws EcmaScriptException
    {

        // The engine's property lookup takes the name with its Java string hash code. Null and
        // undefined fields produce no node.
        ESValue fieldValue = containingRecord.getProperty( field.getName(),
                field.getName().hashCode() );
        if ( fieldValue == ESNull.theNull || fieldValue == ESUndefined.theUndefined )
        {
            return;
        }
        // A record value becomes a subtree labelled with the field name, plus element children for
        // lists. Any other value becomes a leaf showing its text.
        if ( fieldValue instanceof RecordDefinitionPrototype )
        {
            GTTreeNodeControl recordInstanceNode = createNodeForRecord(
                    (RecordDefinitionPrototype) fieldValue, parentNodeID, field.getName() );
            if ( fieldValue instanceof ListDefinitionPrototype )
            {
                createNodesForList( (ListDefinitionPrototype) fieldValue, recordInstanceNode.getNodeID() );
            }
        }
        else
        {
            GTTreeNodeControl gttnc = createNewNode( parentNodeID, fieldValue, null, null );
            gttnc.setText( fieldValue.toString() );
        }
    }

    private boolean createNodeForField( NodeView view, FieldDefinition field,
            RecordDefinitionPrototype containingRecord,
            int parentNodeID, List imageList, NodePath path,
            Map previousNodes )
            throws EcmaScriptException
    {

        boolean createdNodes = false;
        // The field value is put on the path on every branch and removed before each return, so
        // the caller's path is the same before and after.
        ESValue fieldValue = containingRecord.getProperty( field.getName(), field.getName().hashCode() );
        path.addToPath( fieldValue );
        if ( fieldValue instanceof RecordDefinitionPrototype )
        {
            // Record values are handed to handleRecord with the field's node view, so the view can
            // be recursive or show children only.
            createdNodes = handleRecord( view, (RecordDefinitionPrototype) fieldValue, parentNodeID, null, imageList, path,
                    previousNodes );
            path.dropLast();
            return createdNodes;
        }
        else
        {
            GTTreeNodeControl gttnc = null;
            // A null or undefined field is skipped only when the view hides nulls. Otherwise it
            // becomes a node labelled with that value's text, and true is returned.
            if ( ( fieldValue == ESNull.theNull || fieldValue == ESUndefined.theUndefined ) &&
                    view.getHideNulls() )
            {
                path.dropLast();
                return createdNodes;
            }
            gttnc = createNewNode( parentNodeID, fieldValue, path, previousNodes );
            TreeNodeRenderer renderer = view.getRenderer();
            if ( renderer != null )
            {
                applyTreeNodeRenderer( renderer, gttnc, fieldValue, client.getFormLocale(), imageList );
            }
            else
            {
                gttnc.setText( fieldValue.toString() );
            }
            path.dropLast();
            return true;
        }

    }

    /**
     * handles a selection change reported by the client and updates the selected nodes
     */
    @Override
    public void onSelectionEvent( IClientInterfaceEvent event, ESValue value )
    {
        // The client reports the whole selection, so the server clears its own first and then
        // applies each reported node in turn.
        this.deselectAllNodes();
        if ( event instanceof GraspMultiEvent )
        {
            GraspMultiEvent gme = (GraspMultiEvent) event;
            for ( int j = 0; j < gme.getNumberOfTransportables(); j++ )
            {
                CLIENT_EVENT_Transportable cet = gme.getTransportable( j );
                int nodeID = cet.SubObjectID;
                // Each transportable carries a node ID and a selection flag. A "false" flag clears
                // everything, and the transportables after it are ignored.
                boolean processedDeselectionEvent = processSelection( nodeID, cet.Param1 );
                // a deselection clears all nodes, so stop here
                if ( processedDeselectionEvent )
                    return;
            }
        }
        else
        {
            int nodeID = event.getSubObjectID();
            processSelection( nodeID, event.getParam1() );
        }
    }

    private boolean processSelection( int nodeID, String eventParameter )
    {
        // Selection on an injected node goes to the plugins and leaves the selection bits alone. A
        // "false" parameter, compared without case, clears all nodes and returns true, and any
        // other parameter selects the node.
        if ( isInjectedNode( nodeID ) )
        {
            ShipsLog.out.asDebug( "selection event on injected node (for plugin structure) with ID [" + nodeID + "]" );
            handleInjectedNodeSelection( nodeID );
        }
        else
        {
            boolean deselect = "false".equalsIgnoreCase( eventParameter );
            if ( deselect )
            {
                deselectAllNodes();
                return true;
            }
            else
            {
                selectNode( nodeID );
            }
        }
        return false;
    }

    private Procedure getInitialiser( GTTreeNodeControl node, String methodName )
    {
        Procedure initialiser = null;
        ESValue nodeValue = node.getUserValue();
        // A null or empty method name gives no initialiser. Otherwise the procedure is found on
        // the node value's constructor, loaded and marked loaded before it is returned. The cast
        // expects the caller to have checked the value type.
        if ( methodName != null && !"".equals( methodName ) )
        {
            initialiser = ( (ObjectDefinitionPrototype) nodeValue ).getConstructor().findInstanceProcedure( methodName );

            if ( initialiser != null )
            {
                IncrementalLoader.loadProcedure( ( (ObjectDefinitionPrototype) nodeValue ).getObjdef(), initialiser );
                initialiser.setLoaded( true );
            }
        }
        return initialiser;
    }

    private boolean updateNode( GTTreeNodeControl node, boolean reconstructTree, boolean isExpand )
            throws EcmaScriptException, NoSuchMethodException
    {
        // Already-initialised nodes are left alone and report no data change.
        if ( node.getInitialised() )
            return false;
        ESValue nodeValue = node.getUserValue();

        NodeView nv = (NodeView) idNodeViews.get( node.getNodeID() );
        if ( nodeValue instanceof ObjectDefinitionPrototype )
        {
            // Expanding runs the view's initialiser and collapsing runs its depopulator, both
            // resolved by name from the node's view.
            Procedure initialiser = getInitialiser( node, isExpand ? nv.getNodeInitialiser() : nv.getNodeDepopulator() );

            if ( initialiser != null )
            {
                // A list value is emptied first so the script refills it rather than adding to old
                // entries.
                if ( nodeValue instanceof ListDefinitionPrototype )
                {
                    ( (ListDefinitionPrototype) nodeValue ).clear();
                }
                // The script method receives the node ID, this tree control and the current node
                // count.
                ESValue[] arguments =
                {
                    ESNumber.valueOf( node.getNodeID() ), this, ESNumber.valueOf( nodes.size() )
                };
                ( (ObjectDefinitionPrototype) nodeValue ).doIndirectCall(
                        getEvaluator(), (ESObject) nodeValue,
                        initialiser.getName(), arguments );

                // A view set to repopulate leaves the node uninitialised, so its method runs again
                // on each later expansion.
                node.setInitialised( !nv.getRepopulate() );
                // A snapshot of the list before rebuilding, so retainCurrentExpansions can copy
                // state across by position.
                List oldNodes = new ArrayList( nodes );
                if ( reconstructTree )
                    constructTree( treeViewDefinition, (RecordDefinitionPrototype) rootValue, false );

                if ( !expandAll )
                {
                    retainCurrentExpansions( nodes, oldNodes, node.getNodeID() );
                }
                // Setting this makes the next constructTree skip rebuilding unless the record's
                // modification number has moved past lastModified. True is returned for every
                // object-definition value, even when no method was found.
                this.expansionCausedDataChange = true;
            }
            return true;
        }
        return false;
    }

    private void processExpansion( int nodeID, boolean isExpand, boolean allowClientCommands,
            boolean sendToClient )
            throws EcmaScriptException
    {
        // Injected IDs go to the plugins. Other IDs must be in range, or getNode throws.
        if ( this.isInjectedNode( nodeID ) )
        {
            ShipsLog.out.asDebug( "expansion event on injected node (for plugin structure) with ID [" + nodeID + "]" );
            handleInjectedNodeExpansion( nodeID, isExpand );
            return;
        }
        processExpansion( getNode( nodeID ), isExpand, allowClientCommands, sendToClient );

    }

    private void processExpansion( GTTreeNodeControl node, boolean isExpand,
            boolean allowClientCommands, boolean sendToClient )
            throws EcmaScriptException
    {
        // No action when the node is already in the requested state. The flag changes before any
        // client command or initialiser runs.
        if ( isExpand != node.getExpanded() )
        {
            node.setExpanded( isExpand );
            if ( sendToClient )
            {
                if ( isExpand )
                {
                    client.expandTreeNode( getFormId(), objectID, node.getNodeID() );
                }
                else
                {
                    client.collapseTreeNode( getFormId(), objectID, node.getNodeID() );
                }
                // The initialiser only runs on the client-notifying path, so builds, which pass
                // false, never trigger scripts. allowClientCommands also decides whether
                // updateNode rebuilds the tree.
                if ( isIncremental() )
                {
                    boolean sendData = false;
                    try
                    {
                        sendData = updateNode( node, allowClientCommands, isExpand );
                    }
                    catch ( NoSuchMethodException nsme )
                    {
                        throw new EcmaScriptException(
                                ( isExpand ? "Population" : "Depopulation" )
                                + " Method Not Found", nsme );
                    }
                    // After script-driven data changes, the nodes are rebuilt again from the
                    // remembered definition.
                    if ( allowClientCommands && sendData )
                    {
                        getConstructedTreeNodes();
                    }
                }
            }
        }
    }

    public void onExpansionEvent( IClientInterfaceEvent event ) throws EcmaScriptException
    {
        // Client-driven expansion replaces any queued script expansions, so they are no longer
        // applied by ID on later builds.
        initialExpansions.clear();
        int nodeID = event.getSubObjectID();

        processExpansion( nodeID, isExpandEvent( event ), true, true );
    }

    private void retainCurrentExpansions( List current, List previous, int currentlyExpandingNodeID )
    {
        // Nodes up to and including the expanding node keep their positions, because the build is
        // top-down and their prefix of the tree is unchanged. Their expanded, initialised and
        // selected state is copied index by index, so both lists need at least that many entries.
        for ( int i = 0; i <= currentlyExpandingNodeID; i++ )
        {
            GTTreeNodeControl currentNode = (GTTreeNodeControl) current.get( i );
            GTTreeNodeControl previousNode = (GTTreeNodeControl) previous.get( i );
            currentNode.setExpanded( previousNode.getExpanded() );
            currentNode.setInitialised( previousNode.getInitialised() );
            currentNode.setSelected( previousNode.getSelected() );
        }
        // The sibling is the first node after the expanding node's subtree. From there on, old and
        // new nodes are paired by offset, shifted by however much the subtree grew or shrank.
        GTTreeNodeControl siblingInCurrent = getSibling( current, currentlyExpandingNodeID );
        GTTreeNodeControl siblingInPrevious = getSibling( previous, currentlyExpandingNodeID );
        if ( siblingInCurrent != null )
        {
            // A snapshot is taken so bits moved from old index i to new index j are read before
            // this loop overwrites them.
            BitSet previousSelection = (BitSet) selectedNodes.clone();
            for ( int i = siblingInPrevious.getNodeID(), j = siblingInCurrent.getNodeID();
                    i < previous.size() && j < current.size(); i++, j++ )
            {
                GTTreeNodeControl previousNode = (GTTreeNodeControl) previous.get( i );
                GTTreeNodeControl currentNode = (GTTreeNodeControl) current.get( j );
                currentNode.setExpanded( previousNode.getExpanded() );
                currentNode.setInitialised( previousNode.getInitialised() );
                if ( previousSelection.get( i ) )
                {
                    selectedNodes.set( j );
                    currentNode.setSelected( true );
                }
                else
                {
                    selectedNodes.clear( j );
                }
            }
            // When the subtree grew, the IDs between the old and new sibling positions now belong
            // to new children and lose any selection. For example, with the sibling moving from 5
            // to 7, bits 5 and 6 are cleared.
            for ( int k = siblingInPrevious.getNodeID(); k < siblingInCurrent.getNodeID(); k++ )
            {
                selectedNodes.clear( k );
            }
        }
    }

    private GTTreeNodeControl getSibling( List allNodes, int currentlyExpandingNodeID )
    {

        // The first later node whose parent ID is not greater than this node's parent ID lies
        // outside the subtree, because every descendant's parent ID is at least this node's own
        // ID. Returns null when the subtree runs to the end.
        GTTreeNodeControl currentNode = (GTTreeNodeControl) allNodes.get( currentlyExpandingNodeID );
        int parentID = currentNode.getParentID();

        int nextNode = currentlyExpandingNodeID + 1;
        for ( int i = nextNode; i < allNodes.size(); i++ )
        {
            GTTreeNodeControl node = (GTTreeNodeControl) allNodes.get( i );
            if ( node.getParentID() <= parentID )
            {
                return node;
            }
        }
        return null;
    }

    private boolean isExpandEvent( IClientInterfaceEvent event )
    {
        // Exact, case-sensitive comparison with "true", unlike the case-insensitive check used for
        // selection.
        return event.getParam1().equals( "true" );
    }

    private NodeView getBaseView( RecordDefinitionPrototype value )
    {

        // Searches from the bottom of the stack, so a recursive view maps to the outermost level
        // showing an equal record definition.
        for ( int i = 0; i < this.activePath.size(); i++ )
        {
            NodeView lastView = (NodeView) activePath.get( i );
            RecordDefinition rd = (RecordDefinition) activeRecord.get( i );
            if ( rd.equals( value.getRecordDefinition() ) )
            {
                return lastView;
            }
        }

        return null;
    }
    /**
     * cache of last modification number, reconstruct trees if this value is bigger than the last construction
     */
    int lastModified = 0;
    /**
     * The definition from the last view-based build. getConstructedTreeNodes chooses its rebuild
     * path by this definition's type.
     */
    TypeDefinition def;
    RecordDefinitionPrototype recordView;

    public List getConstructedTreeNodes()
    {
        // With no value, nothing is rebuilt and only the current nodes plus injections are
        // returned.
        if ( recordView != null )
        {
            // Recorded before rebuilding, so a build flagged by updateNode compares against the
            // modification number current at this call.
            this.lastModified = recordView.getModificationNumber();
            try
            {
                if ( def instanceof TreeViewDefinition )
                {
                    TreeViewDefinition tvd = (TreeViewDefinition) def;
                    // Selection is kept, so server bits survive routine rebuilds.
                    constructTree( tvd, recordView, false );
                }
                else if ( def instanceof RecordViewDefinition )
                {
                    RecordViewDefinition rvd = (RecordViewDefinition) def;
                    constructTree( rvd, recordView );
                }
                else
                {
                    constructTree( recordView );
                }
            }
            catch ( EcmaScriptException e )
            {
                // Build errors are logged rather than thrown, and the partial node list built so
                // far is returned.
                ShipsLog.out.asError( e );
            }
        }
        return injectNodes( nodes );
    }

    /**
     * inject any nodes (normally belonging to plugins) into the tree
     * should be called after events that recalculate the tree
     */
    private List injectNodes( List originalNodes )
    {
        // Each injector receives the previous injector's output, so later injectors see earlier
        // injections. The first one gets a copy, so additions do not change the nodes list itself.
        List allNodes = new ArrayList( originalNodes );
        IGTTreeNodeInjector injector = null;
        for ( Iterator it = treeNodeInjectors.iterator(); it.hasNext(); )
        {
            injector = (IGTTreeNodeInjector) it.next();
            allNodes = injector.injectTreeNodes( allNodes );
        }
        return allNodes;
    }

    protected void clear()
    {
        // Only the node list is emptied. Selection bits, view and prototype maps and queued
        // expansions remain.
        nodes.clear();
    }

    /**
     * select a given node - by nodeid
     */
    protected void selectNode( int nodeID )
    {
        // The bit is set before the lookup. For an out-of-range ID the bit stays set while
        // getNode's error is only logged. firstSelected and getSelectedNodes stop at the node
        // count, so such a bit is not reported.
        selectedNodes.set( nodeID );
        try
        {
            GTTreeNodeControl node = getNode( nodeID );
            if ( node != null )
                node.setSelected( true );
        }
        catch ( EcmaScriptException ese )
        {
            ShipsLog.out.asError( ese );
        }
    }

    /**
     * deselect all selected tree nodes
     */
    protected void deselectAllNodes()
    {

        // XOR of a bitset with itself clears every bit. Node flags are reset too, but no client
        // command is sent; deselectAll adds that.
        selectedNodes.xor( selectedNodes );
        for ( int i = 0; i < nodes.size(); i++ )
        {
            ( (GTTreeNodeControl) nodes.get( i ) ).setSelected( false );
        }
    }

    /**
     * first selected tree node
     */
    protected GTTreeNodeControl firstSelected()
    {
        // BitSet.size() reports allocated capacity, not the number of set bits. The loop stops at
        // the highest set bit or the node count, and the lowest selected ID wins.
        if ( selectedNodes.size() > 0 )
        {
            for ( int i = 0; i < selectedNodes.length() && i < nodes.size(); i++ )
            {
                if ( selectedNodes.get( i ) )
                    return (GTTreeNodeControl) nodes.get( i );
            }
        }
        return null;
    }

    /*
     * returns the list of selected nodes
     */
    protected List getSelectedNodes()
    {
        // The result is ordered by node ID and limited to existing nodes.
        if ( selectedNodes.size() > 0 )
        {
            List nodesList = new ArrayList();
            for ( int i = 0; i < selectedNodes.length() && i < nodes.size(); i++ )
            {
                if ( selectedNodes.get( i ) )
                    nodesList.add( nodes.get( i ) );
            }
            return nodesList;
        }
        return null;
    }

    /**
     * deselect all selected nodes
     */
    protected void deselectAll()
    {

        // Clears server state first, then tells the client.
        deselectAllNodes();
        // 709: deselect command, -1 for all nodes
        sendClientCommand( 709, String.valueOf( -1 ) );
    }

    /**
     * deselect a given node
     */
    protected void deselectNode( GTTreeNodeControl gttnc )
    {

        int nodeID = gttnc.getNodeID();
        // Updates both the bit and the node flag, then sends the deselect command for this single
        // ID.
        selectedNodes.clear( nodeID );
        gttnc.setSelected( false );
        sendClientCommand( 709, String.valueOf( nodeID ) );
    }

    private void expandNode( ESNumber esNodeID ) throws EcmaScriptException
    {

        // The script number is parsed from its text form, so a value with a fractional part throws
        // NumberFormatException.
        int nodeID = Integer.parseInt( esNodeID.toString() );
        if ( nodes == null || nodes.size() == 0 )
        {
            // With no nodes yet, the ID is queued and applied by createNewNode to the node that
            // receives this ID in the next build.
            initialExpansions.add( nodeID );
        }
        else
        {
            // collect the collapsed node and its collapsed ancestors, then expand them from the top down
            Stack unexpanded = new Stack();
            GTTreeNodeControl node = null;
            // Walks the parent chain up to the root, collecting the node and its collapsed
            // ancestors. Popping then expands them top-down, so each parent opens before its
            // child. For example, with 7 under 3 under 0, where 3 and 7 are collapsed, 3 is
            // expanded and then 7.
            for ( ; nodeID != -1; nodeID = node.getParentID() )
            {
                node = getNode( nodeID );
                if ( !node.getExpanded() )
                {
                    unexpanded.push( node );
                }
            }
            while ( !unexpanded.empty() )
            {
                node = (GTTreeNodeControl) unexpanded.pop();

                // Each expansion notifies the client and may run initialisers and rebuild.
                processExpansion( node, true, true, true );
            }
        }
    }

    /**
     * Collapse a node
     *
     * @param nodeID Node to collapse
     * @throws FESI.Exceptions.EcmaScriptException if the node id is invalid
     */
    private void collapseNode( ESNumber nodeID ) throws EcmaScriptException
    {

        // Only the server flag and the client are updated. Unlike a client collapse through
        // processExpansion, no depopulator runs.
        int nodeIDVal = Integer.parseInt( nodeID.toString() );
        if ( this.nodes != null && nodeIDVal >= 0 && nodeIDVal < this.nodes.size() )
        {
            GTTreeNodeControl node = getNode( nodeIDVal );
            node.setExpanded( false );
            client.collapseTreeNode( getFormId(), objectID, node.getNodeID() );
        }
        else
        {
            throw new EcmaScriptException( "Error: Invalid tree node ID: \"" + nodeID + "\"" );
        }
    }

    /**
     * expand all nodes; for incremental trees the node initialisers are run first and the client updated
     */
    private void expandAllNodes() throws EcmaScriptException
    {
        // The flag stays set, so every node created by later builds starts expanded too.
        this.expandAll = true;
        if ( nodes != null && nodes.size() > 0 )
        {
            if ( isIncremental() )
            {
                int noNodes = nodes.size();
                // The size is re-read after each step, so nodes added by initialiser rebuilds are
                // also visited. updateNode returns early for nodes that are already initialised.
                for ( int i = 0; i < noNodes; i++, noNodes = nodes.size() )
                {
                    GTTreeNodeControl node = (GTTreeNodeControl) nodes.get( i );
                    try
                    {
                        updateNode( node, true, true );
                        // Reset after each node so the rebuild inside the next updateNode is not
                        // skipped.
                        this.expansionCausedDataChange = false;
                    }
                    catch ( NoSuchMethodException nsme )
                    {
                        throw new EcmaScriptException( "Initialiser method for node \""
                                + node + "\" not found", nsme );
                    }
                }
                try
                {
                    // With the flag set, getConstructedTreeNodes refreshes lastModified to the
                    // current modification number. constructTree then finds no newer change and
                    // skips rebuilding, so the tree built by the loop is what gets sent.
                    this.expansionCausedDataChange = true;
                    setNodeValue();
                }
                catch ( ClientCommunicationException cce )
                {
                    throw new EcmaScriptException( "Failed to update client", cce );
                }

            }

            // Sent whenever nodes exist, whether or not the tree is incremental.
            client.expandTreeNode( getFormId(), objectID, -1 );
        }
    }

    String getName()
    {
        return getFormTree().getName();
    }

    public List getImageListForTree()
    {
        return formPrototype.getImageListForTree( getFormTree() );
    }

    public void sendTreeImageList( List listOfImages ) throws ClientCommunicationException
    {
        // The image list goes to the client under the form tree's own object ID and is then stored
        // on the form, so later renderer icon lookups extend this list.
        String[] stringImageList = new String[listOfImages.size()];
        listOfImages.toArray( stringImageList );
        client.sendTreeImageList( stringImageList, getFormId(), this.getFormTree().getObjectId() );
        formPrototype.setImageListForTree( this.getFormTree(), listOfImages );
    }

    /**
     * Select all nodes
     */
    protected void selectAll()
    {
        // Only the bits are set; the nodes' own selected flags are not updated here, unlike
        // selectNode.
        for ( int i = 0; i < nodes.size(); i++ )
        {
            selectedNodes.set( i );
        }
        // 708: select command, -1 for all nodes
        sendClientCommand( 708, String.valueOf( -1 ) );
    }

    /**
     * select a given node
     */
    protected void selectNode( GTTreeNodeControl gttnc )
    {

        int nodeID = gttnc.getNodeID();
        // Updates server state through the ID overload, then sends the select command for this ID.
        selectNode( nodeID );
        sendClientCommand( 708, String.valueOf( nodeID ) );
    }

    protected GTTreeNodeControl getNode( int nodeID )
            throws EcmaScriptException
    {
        // Valid IDs run from zero to one less than the node count; any other ID throws a script
        // exception.
        if ( nodes != null && nodeID >= 0 && nodeID < nodes.size() )
        {
            return (GTTreeNodeControl) nodes.get( nodeID );
        }
        else
        {
            throw new EcmaScriptException( "Node ID " + "\"" + nodeID + "\""
                    + " out of range" );
        }
    }

    /**
     * check whether a given node id has been injected by any plugins
     */
    private boolean isInjectedNode( int nodeID )
    {
        boolean isInjectedNode = false;
        if ( treeNodeInjectors != null )
        {
            IGTTreeNodeInjector injector;
            // Stops at the first injector claiming the ID.
            for ( final Iterator it = treeNodeInjectors.iterator(); it.hasNext() && !isInjectedNode; )
            {
                injector = (IGTTreeNodeInjector) it.next();
                isInjectedNode = injector.isInjectedTreeNode( nodeID );
            }
        }
        return isInjectedNode;
    }

    /**
     * handle the expansion of an injected node (by asking the plugins to handle it)
     */
    private void handleInjectedNodeExpansion( int nodeID, boolean isExpand )
    {
        IGTTreeNodeInjector injector = null;
        boolean handled = false;
        if ( treeNodeInjectors != null )
        {
            // Injectors are asked in order until one returns handled. If none handles it, the
            // expansion is ignored.
            for ( final Iterator it = treeNodeInjectors.iterator(); it.hasNext() && !handled; )
            {
                injector = (IGTTreeNodeInjector) it.next();
                handled = injector.handleExpandOnInjectedTreeNode( nodeID, isExpand );
            }
        }
    }

    /**
     * handle the selection of an injected node by asking plugins to handle it
     */
    private void handleInjectedNodeSelection( int nodeID )
    {
        IGTTreeNodeInjector injector = null;
        boolean handled = false;
        if ( treeNodeInjectors != null )
        {
            // Same first-handler-wins order as for expansion.
            for ( final Iterator it = treeNodeInjectors.iterator(); it.hasNext() && !handled; )
            {
                injector = (IGTTreeNodeInjector) it.next();
                handled = injector.handleSelectOnInjectedTreeNode( nodeID );
            }
        }
    }

    protected void sendClientCommand( int commandType, String commandParam )
    {
        // A command packs the command type, this form's ID, this control's object ID and a string
        // parameter.
        Command clientCommand = new Command();
        clientCommand.CommandID = commandType;
        clientCommand.CommandArg = this.getFormId();
        clientCommand.CommandArg2 = this.objectID;
        clientCommand.CommandCharArg = commandParam;
        client.sendCommand( clientCommand );
    }

    @Override
    public ESValue callInstanceBuiltInMethod( Evaluator evaluator, ESObject target,
            String functionName,
            int functionNameHash, ESValue[] arguments )
            throws EcmaScriptException
    {
        // Dispatch compares the precomputed name hash first, then the exact name. Names not listed
        // go to the superclass, and methods without a result return undefined.
        int argc = ( arguments == null ) ? 0 : arguments.length;

        if ( functionNameHash == TreeComponent.esIMdeselectAllHash
                && functionName.equals( "deselectAll" ) )
        {
            deselectAll();
        }

        else if ( functionNameHash == TreeComponent.esIMdeselectNodeHash
                && functionName.equals( "deselectNode" ) )
        {
            if ( argc < 1 )
            {
                throw new EcmaScriptException( "Wrong number of arguments supplied" );
            }
            if ( !( arguments[0] instanceof GTTreeNodeControl ) )
            {
                throw new EcmaScriptException( "Argument must be of type GTTreeNode" );
            }
            deselectNode( (GTTreeNodeControl) arguments[0] );
        }

        else if ( functionNameHash == TreeComponent.esIMfirstSelectedHash
                && functionName.equals( "firstSelected" ) )
        {
            GTTreeNodeControl firstSelected = firstSelected();
            if ( firstSelected != null )
                return firstSelected;
            else
                return ESNull.theNull;
        }

        else if ( functionNameHash == TreeComponent.esIMgetSelectedNodesHash
                && functionName.equals( "getSelectedNodes" ) )
        {
            return ( (GtEvaluator) evaluator ).newArray( getSelectedNodes() );
        }

        else if ( functionNameHash == TreeComponent.esIMselectAllHash
                && functionName.equals( "selectAll" ) )
        {
            selectAll();
        }

        else if ( functionNameHash == TreeComponent.esIMselectNodeHash
                && functionName.equals( "selectNode" ) )
        {
            if ( argc < 1 )
            {
                throw new EcmaScriptException( "Wrong number of arguments supplied" );
            }
            if ( !( arguments[0] instanceof GTTreeNodeControl ) )
            {
                throw new EcmaScriptException( "Argument must be of type GTTreeNode" );
            }
            selectNode( (GTTreeNodeControl) arguments[0] );
        }

        else if ( functionNameHash == TreeComponent.esIMgetNodesHash
                && functionName.equals( "getNodes" ) )
        {
            // getNodes rebuilds the tree before handing out the list, injected nodes included.
            return ( (GtEvaluator) evaluator ).newArray( getConstructedTreeNodes() );
        }

        else if ( functionNameHash == TreeComponent.esIMgetNodeHash
                && functionName.equals( "getNode" ) )
        {
            if ( argc < 1 )
            {
                throw new EcmaScriptException( "Wrong number of arguments supplied" );
            }
            if ( arguments[0].isNumberValue() )
            {
                // The number is truncated to a 32-bit integer before the range check in getNode.
                return getNode( arguments[0].toInt32() );
            }
            else
            {
                throw new EcmaScriptException( "Argument must be of type Number" );
            }
        }

        else if ( functionNameHash == TreeComponent.esIMexpandNodeHash
                && functionName.equals( "expandNode" ) )
        {
            if ( argc < 1 )
            {
                throw new EcmaScriptException( "Wrong number of arguments supplied" );
            }
            else if ( !( arguments[0] instanceof ESNumber ) )
            {
                throw new EcmaScriptException( "Argument must be of type Number" );
            }
            expandNode( (ESNumber) arguments[0] );
        }
        else if ( functionNameHash == TreeComponent.esIMcollapseNodeHash
                && functionName.equals( "collapseNode" ) )
        {
            if ( argc < 1 )
            {
                throw new EcmaScriptException( "Wrong number of arguments supplied" );
            }
            else if ( !( arguments[0] instanceof ESNumber ) )
            {
                throw new EcmaScriptException( "Argument must be of type Number" );
            }
            collapseNode( (ESNumber) arguments[0] );
        }

        else if ( functionNameHash == TreeComponent.esIMexpandAllHash
                && functionName.equals( "expandAll" ) )
        {
            expandAllNodes();
        }

        else
        {
            return super.callInstanceBuiltInMethod( evaluator, target, functionName,
                    functionNameHash, arguments );
        }

        return ESUndefined.theUndefined;
    }

    public void setNodeValue() throws ClientCommunicationException
    {
        // Rebuilds first. An empty result is sent with only the form and object IDs; otherwise the
        // node list is sent with the tree's name.
        List listTree = getConstructedTreeNodes();
        if ( listTree.isEmpty() )
        {
            client.setTreeNodeValue( this.getFormId(), objectID );
        }
        else
            client.setTreeNodeValue( listTree, getName() );
    }

    /**
     * try and run the plugin associated with the given name if it exists
     *
     * @param pluginName name of the plugin to run
     */
    public void runPlugin( String pluginName )
    {
        // The first injector holding a plugin-structure node under this name gets its selection
        // handler run. Otherwise the attempt is only logged.
        if ( treeNodeInjectors != null )
        {
            for ( Iterator it = treeNodeInjectors.iterator(); it.hasNext(); )
            {
                IGTTreeNodeInjector injector = (IGTTreeNodeInjector) it.next();
                GTTreeNodeControl node = injector.getNode( pluginName );
                if ( node != null && node instanceof GTPluginStructureTreeNodeControl )
                {
                    GTPluginStructureTreeNodeControl pluginTreeNode =
                            (GTPluginStructureTreeNodeControl) node;
                    pluginTreeNode.handleSelection();
                    return;
                }
            }

        }
        ShipsLog.out.asInfo( "Unable to run plugin [" + pluginName + "] (not found within tree)" );

    }

    /**
     * Sequence of values from the root to a node, used as the key that matches a rebuilt node to
     * its previous counterpart.
     */
    private static class NodePath
    {

        private List objectPath;

        public NodePath()
        {
            objectPath = new ArrayList();
        }

        public NodePath( Object o )
        {
            objectPath = new ArrayList();
            objectPath.add( o );
        }

        /**
         * Copies the list so appending to the copy leaves the original path unchanged.
         */
        public NodePath( NodePath original )
        {
            if ( original != null && original.objectPath != null )
                objectPath = new ArrayList( original.objectPath );
            else
                objectPath = new ArrayList();
        }

        @Override
        public boolean equals( Object o )
        {
            if ( this == o )
            {
                return true;
            }
            if ( o instanceof NodePath )
            {
                NodePath other = (NodePath) o;
                if ( objectPath.size() != other.objectPath.size() )
                {
                    return false;
                }
                for ( Iterator/*Objects*/ thisIt = objectPath.iterator(), otherIt = other.objectPath.iterator();
                        thisIt.hasNext(); )
                {
                    // Elements are compared by identity, so a rebuilt node matches only if the
                    // build reaches the same value objects.
                    if ( thisIt.next() != otherIt.next() )
                    {
                        return false;
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public int hashCode()
        {
            long hashCode = 0;
            for ( int i = 0; i < objectPath.size(); i++ )
            {
                hashCode += objectPath.get( i ).hashCode();
            }
            // Identity-equal elements have equal hash codes, so equal paths hash alike. Summing in
            // a long keeps ordinary path lengths from overflowing, and the modulo folds the sum
            // into int range. For example, two elements hashing to Integer.MAX_VALUE give 0.
            return (int) ( hashCode % Integer.MAX_VALUE );
        }

        public void addToPath( Object o )
        {
            objectPath.add( o );
        }

        public void dropLast()
        {
            // Dropping from an empty path does nothing.
            if ( objectPath.size() > 0 )
            {
                objectPath.remove( objectPath.size() - 1 );
            }
        }

        public Object getLast()
        {
            // Returns null for an empty path.
            if ( objectPath.size() > 0 )
            {
                return objectPath.get( objectPath.size() - 1 );
            }
            return null;
        }
    }

}
