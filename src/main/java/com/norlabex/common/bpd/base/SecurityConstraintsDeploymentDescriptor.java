package com.norlabex.common.bpd.base;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Security constraints of a release that override those of its processes: assignments of a
 * constraint to a process address, and mappings of logical constraints to actual ones. A release
 * holds it as a document whose root element is {@code <SecurityConstraintsDeploymentDescriptor>}
 * with {@code <SecurityConstraintAssignment>} and {@code <SecurityConstraintMapping>} children.
 */
public class SecurityConstraintsDeploymentDescriptor extends Definition
{
    private final List<SecurityConstraintAssignment> assignments = new ArrayList<SecurityConstraintAssignment>();
    private final List<SecurityConstraintMapping> mappings = new ArrayList<SecurityConstraintMapping>();

    public SecurityConstraintsDeploymentDescriptor(Node node, Converter converter)
    {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (!(child instanceof Element))
            {
                continue;
            }
            Object object = converter.elementToObject(child.getNodeName(), child);
            if (object instanceof SecurityConstraintAssignment)
                assignments.add((SecurityConstraintAssignment) object);
            else if (object instanceof SecurityConstraintMapping)
                mappings.add((SecurityConstraintMapping) object);
        }
    }

    public int getNumberSecurityConstraintAssignments()
    {
        return assignments.size();
    }

    public SecurityConstraintAssignment getSecurityConstraintAssignment(int index)
    {
        return assignments.get(index);
    }

    public int getNumberSecurityConstraintMappings()
    {
        return mappings.size();
    }

    public SecurityConstraintMapping getSecurityConstraintMapping(int index)
    {
        return mappings.get(index);
    }
}
