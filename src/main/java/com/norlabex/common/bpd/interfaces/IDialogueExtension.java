package com.norlabex.common.bpd.interfaces;

/**
 * Definition element <code>IDialogueExtension</code> of the business process model.
 */
public interface IDialogueExtension
{
}
