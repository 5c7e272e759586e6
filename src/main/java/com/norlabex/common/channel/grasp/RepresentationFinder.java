package com.norlabex.common.channel.grasp;

import com.norlabex.common.bpd.base.RepresentationReference;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;

/**
 * Names the default representation of a kind of component: the representation named after the
 * component's class (for example <code>Button</code> for
 * <code>com.norlabex.common.bpd.base.Button</code>), which the caller looks up in the
 * representations package of its platform and the packages above it.
 */
public class RepresentationFinder
{
	/**
	 * @param componentClass the fully qualified class name of the component
	 * @param packageName the name of the package the representation is looked for in
	 * @return a reference to the default representation, by name
	 */
	public static IRepresentationReference findDefaultRepresentation(String componentClass, String packageName)
	{
		RepresentationReference reference = new RepresentationReference();
		reference.setName(componentClass.substring(componentClass.lastIndexOf('.') + 1));
		return reference;
	}
}
