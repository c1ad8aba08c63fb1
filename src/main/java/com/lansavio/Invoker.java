/*
 * Callback contract receiving parameters, the receiving object and a method name.
 */
package com.lansavio;

public interface Invoker {  
	@ExecuteHint  
	public Object __execute(Object[] params, Object realThis, String methodName);  
}
