package com.calbedor.wcm.callback;

/**
 * IDataAsynCallback with do-nothing defaults; the two-argument onDataLoad forwards to the
 * one-argument form.
 */
public abstract class BaseDataAsynCallback implements IDataAsynCallback {

	public void onDataLoad(String result) {
	}

	@Override
	public void onDataLoad(String result, boolean isChanged) {
		onDataLoad(result);
	}

	@Override
	public void onError(String msg) {
	}

	@Override
	public void onDataChanged() {
	}
}
