/*
 * Listener for a job's start, messages, result, error and finish.
 */
package com.lansavio;

public interface ProgressCallback {
	public void onStart();
	public void onMessage(String message);
	public void onResult(Payload result);
	public void onError(Exception ex);
	public void onFinish();
}
