// Stand-in for the Umeng app-exchange SDK class com.umeng.newxp.controller.ExchangeDataService.
// There is no exchange server here, so it holds no data; it only exists to be handed to
// ExchangeViewManager.
package com.umeng.newxp.controller;

public class ExchangeDataService {

	public ExchangeDataService() {
	}

	public ExchangeDataService(String key) {
	}
}
