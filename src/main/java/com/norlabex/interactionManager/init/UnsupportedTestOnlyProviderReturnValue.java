/*
 * Return value backed by a fixed table, where the current code indexes the messages, so 0 reads
 * "Success" and 1 reads "Error".
 */
package com.norlabex.interactionManager.init;

public class UnsupportedTestOnlyProviderReturnValue implements IReturnValue{

    String[] errorArray = {"Success", "Error"};
    int curErr = 0;

    public UnsupportedTestOnlyProviderReturnValue(){}

    public UnsupportedTestOnlyProviderReturnValue(int err){
	setError(err);
    }

    /**
     * Codes outside the table, such as -1 or 2, return false and keep the previous code, so the
     * constructor given one leaves the code at 0.
     */
    public boolean setError(int err){
	if (err < 0 || err >= errorArray.length){
	    return false;
	}else{
	    curErr = err;
	    return true;
	}
    }

    @Override
    public int getValue() {
	return curErr;
    }

    @Override
    public String getMessage() {
	return errorArray[curErr];
    }
}
