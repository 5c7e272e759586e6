package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StartActivity</code> of the business process model.
 */
public class StartActivity extends Activity
{
}
