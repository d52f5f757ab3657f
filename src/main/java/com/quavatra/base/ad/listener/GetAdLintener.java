/*
 * Callback set reporting an ad load's success or failure, and an ad download.
 */
package com.quavatra.base.ad.listener;

import com.quavatra.base.ad.model.AdModel;

public interface GetAdLintener {
	public void onGetAdSuccess(AdModel adModel);

	public void onGetAdFailure(String result);

	public void onAdDownLoad(AdModel adModel);
}
