/*
 * Builds small trees of ChildReference nodes for tests, linking parent and child directly.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

abstract class ProcessTreeTestUtil {

    public static final ProcessTreeNode createProcessTreeFamily(final MockObjectTestCase testCase, final int childCount) {

        ChildProcess rootNavNode = new ChildProcess();
        rootNavNode.setName("root");
        // The root gets no process, unlike the nodes made by createProcessTreeNode.
        ChildReference rootNode = new ChildReference(rootNavNode);

        // Each new node is attached under the previous one, so the result is a single chain:
        // childCount 3 gives root, node_1, node_2, node_3, and 0 returns the root alone.
        BaseReference prevNode = rootNode;
        for (int i = 0; i < childCount; i++) {

            ChildReference node = createProcessTreeNode(testCase, "node_" + (i + 1));
            setChildNode(prevNode, node);
            prevNode = node;
        }
        return rootNode;
    }

    public static final ChildReference createProcessTreeNode(final MockObjectTestCase testCase, final String name) {

        Mock process = testCase.mock(IEcmascriptProcess.class);
        process.stubs();

        ChildProcess navNode = new ChildProcess();
        navNode.setName(name);
        ChildReference node = new ChildReference(navNode);
        node.setProcess((IEcmascriptProcess) process.proxy());
        return node;
    }

    public static final ProcessTreeNode setChildNode(final BaseReference parentNode, final BaseReference childNode) {

        childNode.setParent(parentNode);
        // Both links are set here, so getParent on the child and getChildren on the parent stay in
        // step.
        parentNode.children.add(childNode);
        return parentNode;
    }
}
