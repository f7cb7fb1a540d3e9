package il.co.calrivia.managers;

import android.os.Bundle;

import il.co.calrivia.R;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.utils.CollectionUtils;

/**
 * Shared manager that keeps the deep link the app started with and routes URLs either to deep link
 * handling or to SystemServicesManager.
 */
public class BaseDeepLinkManager extends BaseManager{


	public static final String ACTION_PAGE = "imindspace://?page";
	public static final String PAGE = "page";
	public static final String CONSTANT_ONE = "1";
	public static final String PICK_UP_METHOD_ID = "pick_up_method";
	private static BaseDeepLinkManager baseDeepLinkManager = null;
	public static final String ITEM_CODE = "item_code";
	public static final String STORE_ID = "store_id";
	public static final String MAKE_ORDER = "make_order";
	public static final String ORDER_ID = "order_id";
	public static final String ADD_TO_ORDER = "add_to_order";
	public static final String GROUP_ID = "group_id";
	public static final String EXCEPTIONAL_TIMEOUT_METHOD = "exceptional_timeout_method";
	public static final String CUSTOM_MENU = "custom_menu";
	public static final String NOW_OR_LATER = "now_or_later";
	public static final String MAKE_ORDER_OPTION = "make_order_option";
	protected static final String MESSAGE_ID = "message_id";
	private String startupDeepLink;

	/**
	 * Query parameter names a deep link may carry.
	 */
	public static final String[] TAGS_ARRAY = {	PAGE, STORE_ID
			,PICK_UP_METHOD_ID,MAKE_ORDER,ORDER_ID,ADD_TO_ORDER,MESSAGE_ID,GROUP_ID,ITEM_CODE,CUSTOM_MENU,MAKE_ORDER_OPTION,NOW_OR_LATER};


	protected BaseDeepLinkManager(BaseApplication application) {
		super(application);
	}

	public static BaseDeepLinkManager getInstance(BaseApplication application) {
		if (baseDeepLinkManager == null) {
			baseDeepLinkManager = new BaseDeepLinkManager(application);
		}

		return baseDeepLinkManager;
	}

	@Override
	public void reset() {
		super.reset();
		baseDeepLinkManager = null;
	}

	/***
	 * Handles the startup deep link and clears it
	 * @return true if the startup deep link was handled
	 */
	public boolean startDeepLinkWithStartupDeepLink() {
		// Resetting to empty rather than null makes isStartFromDeepLink false, so the startup link
		// is handled once.
		boolean result = handlerDeepLink(startupDeepLink);
		startupDeepLink = "";

		return result;
	}

	public boolean isStartFromDeepLink() {
		return startupDeepLink != null && !startupDeepLink.isEmpty();
	}

	/***
	 *
	 * @param deepLinkUrl Uri of deep link url
	 */
	public boolean handlerDeepLink(String deepLinkUrl) {
		return handlerDeepLink(deepLinkUrl, null);
	}

	/***
	 * if need to handle deep link Uri inside inherit class, override this method
	 * @param deepLinkUrl Uri of deep link url
	 * @param intent intent which send when start activity after receiving to deep link url
	 */
	public boolean handlerDeepLink(String deepLinkUrl, Bundle intent) {

		// The base implementation acts on nothing and returns false. Subclasses override it to
		// handle links.
		CollectionUtils.url2ParamsList(deepLinkUrl);



		return false;
	}

	/***
	 *
	 * @param url url string which might contain deep link Uri
	 * @return true if contains
	 */
	public boolean isDeepLink(String url) {
		// The scheme resource may appear anywhere in the URL, not only at its start. A null URL is
		// never a deep link.
		return url != null && url.contains(app().getResources().getString(R.string.scheme));

	}

	public String getStartupDeepLink() {
		// Never returns null.
		if (startupDeepLink == null) {
			startupDeepLink = "";
		}
		return startupDeepLink;
	}

	public void setStartupDeepLink(String startupDeepLink) {
		this.startupDeepLink = startupDeepLink;
	}

	public void handleUrl(String url) {
		// URLs that are not deep links are passed to SystemServicesManager.isOpenLink.
		if (isDeepLink(url)) {
			handlerDeepLink(url);
		} else {
			SystemServicesManager.isOpenLink(app(),url);
		}
	}


}
