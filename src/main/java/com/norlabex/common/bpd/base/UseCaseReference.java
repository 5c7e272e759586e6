package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UseCaseReference</code> of the business process model.
 */
public class UseCaseReference extends ReferenceByScope
{
	private UseCase useCase;

	public UseCase getUseCase()
	{
		return useCase;
	}
}
