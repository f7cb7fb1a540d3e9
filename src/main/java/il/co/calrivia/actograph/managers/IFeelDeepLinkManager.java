package il.co.calrivia.actograph.managers;

import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.managers.BaseDeepLinkManager;
import il.co.calrivia.utils.CollectionUtils;

import java.util.HashMap;

public class IFeelDeepLinkManager extends BaseDeepLinkManager {
	public static final String PARAMS = "params";
	public static final String KEY_DONT_SHOW_PRICE = "dont_show_price";
	static final String KEY_PARAM = "param";
	private static IFeelDeepLinkManager newDeliDeepLinkManager;

	private IFeelDeepLinkManager(IFeelApplication baseApplication) {
		super(baseApplication);
	}

	public static IFeelDeepLinkManager getInstance(IFeelApplication baseApplication) {
		if(newDeliDeepLinkManager == null)
			newDeliDeepLinkManager = new IFeelDeepLinkManager(baseApplication);
		return newDeliDeepLinkManager;
	}

	@Override
	public IFeelApplication app() {
		return IFeelApplication.getApp();
	}

	@Override
	public void reset() {
		super.reset();
		newDeliDeepLinkManager = null;
	}

	@Override
	public boolean handlerDeepLink(String link, Bundle bundle) {
		HashMap<String, String> urlParamsMap = CollectionUtils.url2ParamsList(link);
		if(!urlParamsMap.isEmpty() && urlParamsMap.containsKey("imindspace://?page")) {
			return onActionPage(urlParamsMap);
		}

		return false;
	}

	/**
	 * Always returns false, so even routed links are reported as not handled.
	 */
	private boolean onActionPage(HashMap<String, String> urlParamsMap) {
		return false;
	}
}
