package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TopicScope;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TopicScopes are essentially executable topics scoped by the enclosing composite graph. The
 * TopicScopeResolver maintains the life cycle of a TopicScope.
 * 
 * The TopicScopeResolver maintains a map from the configuration of TopicScopes defined in a
 * composite navigation graph to TopicScopes. When one TopicScope defines a new enclosing scope
 * other processes that utilise this scope are mapped to this TopicScope.
 * 
 * When a TopicScope instance is closed the mappings from TopicScope configurations to TopicScopes
 * are removed.
 */
public class TopicScopeResolver {

	/***
	 * Map from TopicScope configuration to List of TopicScopePrototypes
	 */
	private final HashMap map = new HashMap();

	/**
	 * A back reference to the enclosing Kernel Session. This provides information about the current
	 * process state.
	 */
	private IGtEvaluatorClient kernelSession;

	/**
	 * Counter for the instance numbers of created TopicScopePrototypes, starting at
	 * Integer.MIN_VALUE.
	 */
	private int nextTopicScopeResolverNumber = Integer.MIN_VALUE;

	/**
	 * Default constructor.
	 */
	public TopicScopeResolver() {
		// Leaves kernelSession null, so resolveTopicScope, removeTopicScope and the initialise
		// methods would throw a NullPointerException on this instance.
		super();
	}

	/**
	 * Creates a TopicScopeResolver enclosed by the given KernelSession.
	 * 
	 * @param kernelSession
	 *            The kernel session that creates the topic scope. This gives the resolver access to
	 *            information related to the process currently being executed.
	 */
	public TopicScopeResolver(IGtEvaluatorClient kernelSession) {
		super();
		this.kernelSession = kernelSession;
	}

	/**
	 * 
	 * Takes the current executable TopicScope into context.
	 * 
	 * A new executable TopicScope is instantiated based on the definition of the target process in
	 * the graph
	 * 
	 * @throws EcmaScriptException
	 *             If no process definition can be found for the branching node
	 */
	public TopicScopePrototype resolveTopicScope() throws EcmaScriptException {

		ProcessTreeNode branchingNode = kernelSession.getBranchingNode();

		// A null definition stops resolution here, before any instance number is used or any map
		// entry is written.
		ProcessDefinition pd = getProcessDefinition(branchingNode);
		if (pd == null) {
			throw new EcmaScriptException(this.getClass().getName()
					+ ": Branching node was not instance of a ChildReference");
		}

		// Get the configuration of the topic scope
		TopicScope topicScope = pd.getTopicScope();

		// Root check
		ProcessTreeNode parentProcessTreeNode = branchingNode.getParentProcess(true);

		TopicScopePrototype topicScopePrototype = null;

		// Three cases. The root starts a new chain of one. A child that defines a scope appends
		// itself to a copy of its parent's chain. Any other child reuses the parent's list under
		// its own key.
		if (parentProcessTreeNode == null) {
			// We are at the root process
			topicScope.setDefineTopicScope(true);
			// Order matters: create assigns the instance number, and registration builds the map
			// key from that number and the scope's logical url.
			topicScopePrototype = createTopicScopePrototype(topicScope);
			initialiseTopicScopePrototype(topicScopePrototype);
			registerTopicScope(new ArrayList(), topicScopePrototype);
			// Setup Topic Scope End
		} else if (topicScope.getDefineTopicScope()) {

			TopicScopePrototype parentTopicScopePrototype = getParentTopicScopePrototype(branchingNode);

			// If the parent has no entry, this is an empty list, so the new chain holds only the
			// new prototype.
			List parentTopicScopes = getTopicScopes(new TopicScopeResolverKey(
					parentTopicScopePrototype));

			topicScopePrototype = createTopicScopePrototype(topicScope);
			initialiseTopicScopePrototype(topicScopePrototype);
			// The copy made in registerTopicScope leaves the parent's stored list unchanged.
			registerTopicScope(parentTopicScopes, topicScopePrototype);
			// Setup Topic Scope End

		} else {
			// Apply Topic Scope Inheritance

			topicScopePrototype = createTopicScopePrototype(topicScope);
			// The topic scope key and logical url are taken from the parent rather than from a new
			// session number, so the inheriting scope shares the parent's key.
			initialiseTopicScopeWithInheritedData(topicScopePrototype);
			// If the parent has no TopicScopePrototype, nothing is registered for this prototype
			// and only a warning is logged.
			applyTopicScopeInheritance(branchingNode, topicScopePrototype);
			// Apply Topic Scope Inheritance End
		}

		// removeTopicScope looks the prototype up through the branching node's process prototype,
		// not through this return value.
		return topicScopePrototype;
	}

	/**
	 * Takes a previously instantiated executable TopicScope out of context. We call this when a
	 * TopicScope goes out of scope.
	 */
	public void removeTopicScope() {
		ProcessTreeNode branchingNode = kernelSession.getBranchingNode();
		// For a node that is not a ChildReference, this resolves the parent's prototype.
		TopicScopePrototype topicScopePrototype = getTopicScopePrototype(branchingNode);
		if (topicScopePrototype != null) {
			// Only this prototype's key is removed. Lists that inheriting scopes stored under
			// their own keys stay in the map.
			removeFromMap(new TopicScopeResolverKey(topicScopePrototype));
		}
	}

	/**
	 * Returns the last element in the topic scopes list.
	 * 
	 * @param key
	 *            The key of the topic scope list
	 * @return The last TopicScope element
	 */
	public TopicScopePrototype getMyTopicScope(TopicScopeResolverKey key) {

		List topicScopes = getTopicScopes(key);

		if (topicScopes.size() > 0) {
			// The last element is the innermost scope because registration appends. For an
			// inheriting scope it is the parent's prototype.
			return (TopicScopePrototype) topicScopes.get(topicScopes.size() - 1);
		} else {
			// A missing key logs twice: once in getTopicScopes and once here.
			ShipsLog.out.asWarning(this.getClass().getName(), ": Could not find TopicScope for key "
					+ key.toString());
			return null;
		}
	}

	/**
	 * Utility method for getting a process definition from a node in the process graph. If the node
	 * is a ChildReference then node will be cast to a child reference. Otherwise, the parent
	 * process of the given node will be used.
	 * 
	 * @param treeNode
	 *            The node from which the process definition is to be retrieved
	 * @return The process definition of the logical process that created this node
	 */
	public ProcessDefinition getProcessDefinition(ProcessTreeNode treeNode) {

		ChildReference childTreeNode = null;
		if (treeNode instanceof ChildReference) {
			childTreeNode = (ChildReference) treeNode;
		} else {
			childTreeNode = treeNode.getParentProcess(true);
		}

		return childTreeNode.getProcessDefinition();
	}

	/**
	 * High level put.
	 * 
	 * @param topicScopeKey
	 *            The key of the TopicScope
	 * @param topicScopePrototypes
	 *            The topic scopes to map to the key
	 */
	void addToMap(TopicScopeResolverKey topicScopeKey, List topicScopePrototypes) {
		// Keys are stored by their string form, because TopicScopeResolverKey only overrides
		// toString. Two key objects for the same prototype therefore hit the same entry. Putting
		// again replaces the list.
		map.put(topicScopeKey.toString(), topicScopePrototypes);
	}

	/**
	 * High level remove, removes the key from the TopicScopeMap.
	 * 
	 * @param topicScopeKey
	 */
	void removeFromMap(TopicScopeResolverKey topicScopeKey) {
		map.remove(topicScopeKey.toString());
	}

	/**
	 * High level get. Safe retrieval method. Always returns a non-null list.
	 * 
	 * @param topicScopeKey
	 *            The topic scope key
	 * @return A list of TopicScopePrototypes associated with key or an empty list if no TopicScope
	 *         found
	 */
	public List getTopicScopes(TopicScopeResolverKey topicScopeKey) {
		// The stored list is returned itself, not a copy. Changing it changes every key that
		// shares it through inheritance.
		List topicScopes = ((List) map.get(topicScopeKey.toString()));

		// We always return an empty list in the error case so that whatever
		// operations can be performed on the list will be
		// possible.
		if (topicScopes == null) {
			ShipsLog.out.asWarning(this.getClass().getName(), ": No topic scope found for key "
					+ topicScopeKey.toString());

			// The fallback list is not stored in the map.
			topicScopes = new ArrayList();
		}

		return topicScopes;
	}

	/***
	 * Utility method for retrieving the topic scope from a node in the process graph. If the node
	 * is a ChildReference the TopicScope of the enclosed process will be returned. If the node is
	 * not a child reference the TopicScope of the enclosing process will be returned.
	 * 
	 * @param treeNode
	 *            The node from which the topic scope is to be retrieved
	 * @return The TopicScope of the enclosed process if node is a ChildReference. The TopicScope of
	 *         the enclosing process, if node is not a ChildReference.
	 */
	public TopicScopePrototype getTopicScopePrototype(ProcessTreeNode treeNode) {
		return getTopicScopePrototype(treeNode, false);
	}

	/**
	 * Utility method for retrieving the topic scope from a node in the process graph. If the node
	 * is a ChildReference the TopicScope of the enclosing process will be returned. If the node is
	 * not a child reference the TopicScope of the enclosing process will be returned.
	 * 
	 * @param treeNode
	 *            The node from which the topic scope is to be retrieved
	 * @return The TopicScope of the enclosing process if node is a ChildReference. The TopicScope
	 *         of the enclosing process, if node is not a ChildReference.
	 */
	public TopicScopePrototype getParentTopicScopePrototype(ProcessTreeNode treeNode) {
		return getTopicScopePrototype(treeNode, true);
	}

	/**
	 * Convenience method for retrieving the TopicScopePrototype of a node in the process graph.
	 * 
	 * @param treeNode
	 *            The node from which the topic scope is to be retrieved
	 * @param parent
	 *            If true TopicScopePrototype of the enclosing process will be returned, else
	 *            TopicScopePrototype of the enclosed process will be returned
	 * @return The TopicScopePrototype of the enclosing or enclosed process as requested by parent
	 */
	TopicScopePrototype getTopicScopePrototype(ProcessTreeNode treeNode, boolean parent) {
		TopicScopePrototype topicScopePrototype = null;

		// With parent == false only a ChildReference has an enclosed process of its own;
		// any other node falls back to the TopicScopePrototype of its parent process.
		if (parent) {
			// Null at the root process, in which case null is returned.
			ChildReference parentChildReference = treeNode.getParentProcess(true);
			if (parentChildReference != null) {
				topicScopePrototype = parentChildReference
						.getCurrentProcessPrototype().getTopicScopePrototype();
			}
		} else {
			if (treeNode instanceof ChildReference) {
				topicScopePrototype = ((ChildReference) treeNode)
						.getCurrentProcessPrototype().getTopicScopePrototype();
			} else {
				// Falls back to the enclosing process's prototype.
				topicScopePrototype = getTopicScopePrototype(treeNode, true);
			}
		}

		return topicScopePrototype;
	}

	/***
	 * When we do not define a TopicScope we essentially inherit the TopicScope(s) of our
	 * enclosingScope. The TopicScopes of the enclosingProcess are found and the inheritance is
	 * applied.
	 * 
	 * @param treeNode
	 *            The node in the graph that triggered the inheritance
	 * @param topicScopePrototype
	 *            The topic scope to build the inheritance for
	 */
	void applyTopicScopeInheritance(ProcessTreeNode treeNode, TopicScopePrototype topicScopePrototype) {
		TopicScopePrototype parentTopicScopePrototype = getParentTopicScopePrototype(treeNode);

		if (parentTopicScopePrototype != null) {
			// Inherit the parent's TopicScope
			List parentTopicScopes = getTopicScopes(new TopicScopeResolverKey(
					parentTopicScopePrototype));
			// Stores the parent's list object itself. Both keys then resolve to the same chain,
			// and getMyTopicScope for the child returns the parent's prototype.
			addToMap(new TopicScopeResolverKey(topicScopePrototype), parentTopicScopes);
		} else {
			ProcessTreeNode parentNode = treeNode.getParent();
			ShipsLog.out.asWarning(this.getClass().getName() + ": Parent "
					+ parentNode.getCurrentProcessPrototype().getProcessDefinitionAddress()
					+ " does not contain topic scope prototype");
		}
	}

	/**
	 * Copies the topic scope key and logical url of the parent TopicScopePrototype of the current
	 * branching node into the given TopicScopePrototype.
	 * 
	 * @param topicScopePrototype
	 *            The TopicScopePrototype to initialise
	 */
	void initialiseTopicScopeWithInheritedData(TopicScopePrototype topicScopePrototype) {
		ProcessTreeNode branchingNode = kernelSession.getBranchingNode();
		// If the branching node's parent process has no TopicScopePrototype, nothing is copied.
		TopicScopePrototype parentTopicScopePrototype = getParentTopicScopePrototype(branchingNode);
		if (parentTopicScopePrototype != null) {
			topicScopePrototype.getTopicScopeRuntime().setTopicScopeKey(
					parentTopicScopePrototype.getTopicScopeRuntime().getTopicScopeKey());
			topicScopePrototype.getTopicScopeRuntime().setTopicScopeLogicalUrl(
					parentTopicScopePrototype.getTopicScopeRuntime().getTopicScopeLogicalUrl());
		}
	}

	/**
	 * Instantiates a new TopicScopePrototype based on definition.
	 * 
	 * @param topicScope
	 *            Defines the TopicScope
	 * @return The new TopicScopePrototype with a unique instance number
	 */
	TopicScopePrototype createTopicScopePrototype(TopicScope topicScope) {
		IEcmascriptInterpreter evaluator = kernelSession.getInterpreter();
		// Create a new topic scope prototype

		TopicScopePrototype topicScopePrototype = new TopicScopePrototype(
				evaluator.getEvaluator(), topicScope);

		// Part of the map key, so two prototypes with the same logical url need different numbers.
		topicScopePrototype.setInstanceNumber(getNextUniqueTopicScopeResolverNumber());

		return topicScopePrototype;
	}

	/**
	 * Sets a new unique topic scope key and the logical url of the process definition of the
	 * current branching node on the given TopicScopePrototype.
	 * 
	 * @param topicScopePrototype
	 */
	void initialiseTopicScopePrototype(TopicScopePrototype topicScopePrototype) {
		ProcessDefinition pd = getProcessDefinition(kernelSession.getBranchingNode());

		// Each defining scope gets a fresh key from the kernel session. Inheriting scopes reuse
		// their parent's key instead.
		String uniqueSessionNumber = String.valueOf(kernelSession.getNextUniqueSessionNumber());

		// Set the topic scope key and the process definition url
		topicScopePrototype.getTopicScopeRuntime().setTopicScopeKey(uniqueSessionNumber);
		topicScopePrototype.getTopicScopeRuntime().setTopicScopeLogicalUrl(pd.getLogicalUrl());
	}

	/***
	 * (parentTopicScopes parameter is treated as immutable!)
	 * 
	 * Utility method to add topic scope to the topic scope map. The parameter is not copied and
	 * should be viewed as an unmodifiable list. The list is stored under the key of the
	 * TopicScopePrototype of the process at the current branching node.
	 * 
	 * @param parentTopicScopes
	 *            The parent TopicScopes to be added to the map
	 */
	void registerTopicScope(List parentTopicScopes) {
		// The key comes from the prototype already attached to the branching node's process, and
		// the list is stored without copying.
		IEcmascriptProcess process = kernelSession.getBranchingNode()
				.getCurrentProcessPrototype();
		// Map the current process state to the parent topic scopes
		addToMap(new TopicScopeResolverKey(process.getTopicScopePrototype()), parentTopicScopes);
	}

	/***
	 * (parentTopicScopes parameter is treated as immutable!)
	 * 
	 * Utility method to add topic scope to the topic scope map. The parameter is copied and left
	 * unmodified. The given TopicScopePrototype topicScopePrototype is added to the end of the
	 * copy and the copy is then stored in the mapping defined by topicScopePrototype.
	 * 
	 * @param parentTopicScopes
	 *            The parent TopicScopePrototypes
	 * @param topicScopePrototype
	 *            The TopicScopePrototype to be added to the end of the copy of parentTopicScopes
	 */
	void registerTopicScope(List parentTopicScopes, TopicScopePrototype topicScopePrototype) {
		// Create a list to store the topic scopes in - use parentTopicScopes to initialise
		List topicScopes = new ArrayList(parentTopicScopes);

		topicScopes.add(topicScopePrototype); // Store new state of topic scope
		addToMap(new TopicScopeResolverKey(topicScopePrototype), topicScopes);
	}

	/**
	 * Counts up from Integer.MIN_VALUE: -2147483648, then -2147483647, and so on. After
	 * Integer.MAX_VALUE, int arithmetic wraps back to MIN_VALUE and numbers repeat.
	 */
	int getNextUniqueTopicScopeResolverNumber() {
		return nextTopicScopeResolverNumber++;
	}

}
