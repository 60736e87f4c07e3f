/*
 * Wraps one long context value, zero until set and after reset.
 */
package com.seltavel.sg.facade.csp;

public class SGCtx {
	private long mPtr = 0;

	SGCtx(){

	}

	public long getContext(){
		return mPtr;
	}

	public void setContext(long aCtx){
		mPtr = aCtx;
	}

	public void reset(){
		mPtr = 0;
	}
}
