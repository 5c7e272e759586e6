package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StopActivity</code> of the business process model.
 */
public class StopActivity extends Activity
{
}
