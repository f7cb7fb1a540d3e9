/*
 * Handles the app's deep links through a lazily created singleton. A link is taken only when it
 * starts with the page action and has query parameters. Its page parameter is parsed as a number
 * and opened through GeneralManager.openMenuItem, and the link is then reported as handled; any
 * other link returns false.
 */
package il.co.calrivia.actograph.managers;

import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.managers.BaseDeepLinkManager;
import il.co.calrivia.utils.CollectionUtils;
import il.co.calrivia.utils.NumberUtils;

import java.util.HashMap;

public class IFeelDeepLinkManager extends BaseDeepLinkManager {
	public static final String PARAMS = "params";
	public static final String KEY_DONT_SHOW_PRICE = "dont_show_price";
	static final String KEY_PARAM = "param";
	private static final String KEY_PAGE = "page";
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
		// url2ParamsList keeps only what follows the '?', so the page link is told by its start
		if(!urlParamsMap.isEmpty() && link.startsWith(ACTION_PAGE)) {
			return onActionPage(urlParamsMap);
		}

		return false;
	}

	/**
	 * Opens the page the link names, as the drawer menu does.
	 */
	private boolean onActionPage(HashMap<String, String> urlParamsMap) {
		// For a query with page=12, key 12 opens as a menu item if it matches one, and otherwise
		// as content page 12.
		app().getGeneralManager().openMenuItem(NumberUtils.getIntegerFromString(urlParamsMap.get(KEY_PAGE), 0));
		return true;
	}
}
