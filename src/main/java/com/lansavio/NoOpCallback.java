/*
 * ProgressCallback whose five methods all return at once, for callers that ignore progress.
 */
package com.lansavio;

public class NoOpCallback implements ProgressCallback {

	@Override
	public void onStart() {
		
	}

	@Override
	public void onMessage(String message) {
		
	}

	@Override
	public void onResult(Payload result) {
		
	}

	@Override
	public void onError(Exception ex) {
		
	}

	@Override
	public void onFinish() {
		
	}

}
