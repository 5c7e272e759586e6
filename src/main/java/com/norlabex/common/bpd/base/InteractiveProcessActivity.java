package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InteractiveProcessActivity</code> of the business process model.
 */
public class InteractiveProcessActivity extends Activity
{
}
