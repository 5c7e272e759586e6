package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UseCaseNavigationNode</code> of the business process model.
 */
public class UseCaseNavigationNode extends NavigationNode
{
	private UseCaseReference useCase;

	public UseCaseReference getUseCase()
	{
		return useCase;
	}
}
