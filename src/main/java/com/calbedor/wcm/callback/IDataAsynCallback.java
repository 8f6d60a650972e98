package com.calbedor.wcm.callback;

/**
 * Receives the results of RemoteDataService on the UI thread.
 */
public interface IDataAsynCallback {

	/**
	 * The network copy differs from the cached copy already delivered by loadLocalJSON.
	 */
	void onDataChanged();

	/**
	 * @param result
	 *            the loaded text
	 * @param bIsChanged
	 *            true when it differs from the copy cached before (or none was)
	 */
	void onDataLoad(String result, boolean bIsChanged);

	void onError(String result);
}
