/*
 * Drives navigation between the app's screens and the server calls behind them. openMenuItem maps
 * a drawer or deep-link key to one of four targets: the feedback screen, a web page URL taken from
 * the general declaration, the questionnaire, or a content page fetched by id. Feedback text is
 * sent in a contact request, and on success a confirmation screen opens. The questionnaire first
 * gets a hash from the server and then opens its web page with that hash. The confirmation and the
 * questionnaire both end by clearing the back stack and pushing the main screen, and every push
 * goes to the application's current activity.
 */
package il.co.calrivia.actograph.managers;

import android.content.Intent;
import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.fragments.FeedbackWasSendFragment;
import il.co.calrivia.actograph.fragments.MainFragment;
import il.co.calrivia.actograph.fragments.QuestionnaireFragment;
import il.co.calrivia.actograph.fragments.SendFeedbackFragment;
import il.co.calrivia.actograph.server_request.SendContactServerRequest;
import il.co.calrivia.actograph.server_request.StartQuestionnaireServerRequest;
import il.co.calrivia.actograph.server_respond.IFeelGeneralDeclarationResponse;
import il.co.calrivia.actograph.server_respond.StartQuestionnaireServerResponse;
import il.co.calrivia.actograph.server_request_data.IFeelMenuItem;
import il.co.calrivia.base.PushFragmentOption;
import il.co.calrivia.fragments.ContentPageFragment;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_request_data.ContentPage;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.GetContentPageServerRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.server_responses.GetContentPageResponse;

public class GeneralManager extends IFeelBaseManager {
	private static final String FRAGMENT_FEEDBACK_WAS_SEND_FEEDBACK_SUB_TITLE = "feedback_was_send_sub_title";
	private static GeneralManager generalManager;

	private GeneralManager(IFeelApplication baseApplication) {
		super(baseApplication);
	}

	/**
	 * Created on the first call; the argument is used only on the first call after startup or
	 * after reset.
	 */
	public static GeneralManager getInstance(IFeelApplication baseApplication) {
		if(generalManager == null)
			generalManager = new GeneralManager(baseApplication);
		return generalManager;
	}

	@Override
	public void reset() {
		super.reset();
		generalManager = null;
	}

	public void pushMailIntent(String email) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
		// one-element array; the chooser lets the user pick the app that sends it.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		app().getCurrentActivity().startActivity(Intent.createChooser(intent, ""));
	}

	/**
	 * Opens what a drawer menu item, or a deep link's page, names: an IFeelMenuItem key, or else a
	 * content page id.
	 */
	public void openMenuItem(int key) {
		// Assumes the session's declaration response is an IFeelGeneralDeclarationResponse; only
		// the article and Q&A keys use it.
		IFeelGeneralDeclarationResponse generalDeclarationResponse = (IFeelGeneralDeclarationResponse) app().getSessionData().getGeneralDeclarationResponse();
		switch (key) {
			case IFeelMenuItem.KEY_SEND_FEED_BACK:
				pushFeedbackFragment();
				break;
			case IFeelMenuItem.KEY_ARTICLES:
				pushContentPageFragment(generalDeclarationResponse.getWebViewMap().get(IFeelGeneralDeclarationResponse.KEY_WEB_VIEW_ARR_ARTICALES));
				break;
			case IFeelMenuItem.KEY_QA:
				pushContentPageFragment(generalDeclarationResponse.getWebViewMap().get(IFeelGeneralDeclarationResponse.KEY_WEB_VIEW_ARR_QA));
				break;
			case IFeelMenuItem.KEY_START_QUESTIONNAIRE:
				startQuestionnaire();
				break;
			// Any key that is not one of the four menu keys is treated as a content page id and
			// fetched from the server.
			default:
				pushContentPageFragment(key);
				break;
		}
	}

	public void pushMainFragment(boolean shouldClearExistingFragments) {
		// Clearing first means the finished flow is not left on the back stack behind the new main
		// screen.
		if(shouldClearExistingFragments) {
			app().getCurrentActivity().clearAllFragmentsBackStack();
		}
		app().getCurrentActivity().pushFragment(new MainFragment(), new PushFragmentOption());
	}

	public void pushFeedbackFragment() {
		SendFeedbackFragment sendFeedbackFragment = new SendFeedbackFragment();
		sendFeedbackFragment.setOnSendFeedbackClickListener(this::pushSendContactFragment);
		PushFragmentOption pushFragmentOption = new PushFragmentOption();
		pushFragmentOption.setIsForcePushFragment(false);
		// The feedback screen is pushed without being added to the back stack.
		pushFragmentOption.setShouldAddToBackStack(false);
		app().getCurrentActivity().pushFragment(sendFeedbackFragment, pushFragmentOption);
	}

	public void pushFeedbackWasSendFragment(String subTitle) {
		Bundle bundle = new Bundle();
		// Stored under the key subTitle, which the confirmation fragment has to read by the same
		// name.
		bundle.putString("subTitle", subTitle);
		FeedbackWasSendFragment feedbackWasSendFragment = new FeedbackWasSendFragment();
		feedbackWasSendFragment.setArguments(bundle);
		// Tapping done on the confirmation returns to a fresh main screen with the back stack
		// cleared.
		feedbackWasSendFragment.setOnSendFeedbackDoneClickListener(() -> {
			pushMainFragment(true);
		});
		app().getCurrentActivity().pushFragment(feedbackWasSendFragment, new PushFragmentOption());
	}

	/**
	 * Wraps a bare URL in a ContentPage, so URL pages and server-fetched pages open through the
	 * same fragment path.
	 */
	public void pushContentPageFragment(String url) {
		ContentPage contentPage = new ContentPage();
		contentPage.setUrl(url);
		pushContentPageFragment(contentPage);
	}

	private void pushContentPageFragment(ContentPage contentPage) {
		ContentPageFragment fragment = new ContentPageFragment();
		Bundle bundle = new Bundle();
		// The page is passed to the fragment serialized under content_page_response.
		bundle.putSerializable("content_page_response", contentPage);
		fragment.setArguments(bundle);
		app().getCurrentActivity().pushFragment(fragment, new PushFragmentOption());
	}

	private void pushSendContactFragment(String contactMessage) {
		// Only queues the send request; the confirmation screen is pushed only if the request
		// succeeds.
		app().getRequestManager().addToRequestQueue(getSendContentRequest(contactMessage));
	}

	public void pushContentPageFragment(int contentPageId) {
		// The id is sent as its decimal string, e.g. 12 as "12", and the fetched page opens only
		// on success.
		GetContentPageServerRequest getContentPageServerRequest = new GetContentPageServerRequest("" + contentPageId, new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String methodKey, BaseServerRequest request, BaseServerRequestResponse baseResponse) {
				GetContentPageResponse getContentPageResponse = (GetContentPageResponse) baseResponse;
				pushContentPageFragment(getContentPageResponse.getContentPage());
			}

			@Override
			public void onFailure(String methodKey, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse baseResponse) {

			}
		});
		app().getRequestManager().addToRequestQueue(getContentPageServerRequest);
	}

	private BaseServerRequest getSendContentRequest(String contactMessage) {
		SendContactServerRequest sendContactServerRequest = new SendContactServerRequest(contactMessage, new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String methodKey, BaseServerRequest request, BaseServerRequestResponse baseResponse) {
				// The confirmation subtitle comes from the translations, looked up together with a
				// string resource.
				String subTitle = app().getAppManager().getTranslation(FRAGMENT_FEEDBACK_WAS_SEND_FEEDBACK_SUB_TITLE, R.string.feedback_was_send_feedback_sub_title);
				pushFeedbackWasSendFragment(subTitle);
			}

			@Override
			public void onFailure(String methodKey, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse baseResponse) {

			}
		});
		return sendContactServerRequest;
	}

	public void startQuestionnaire() {
		BaseServerRequest baseServerRequest = new StartQuestionnaireServerRequest(new OnServerRequestDoneListener() {
			@Override
			public void onSuccess(String methodKey, BaseServerRequest request, BaseServerRequestResponse baseResponse) {
				StartQuestionnaireServerResponse startQuestionnaireServerResponse = (StartQuestionnaireServerResponse) baseResponse;
				IFeelGeneralDeclarationResponse generalDeclarationResponse = (IFeelGeneralDeclarationResponse) app().getSessionData().getGeneralDeclarationResponse();
				String startQuestionnaireUrl = generalDeclarationResponse.getWebViewMap().get(IFeelGeneralDeclarationResponse.KEY_WEB_VIEW_ARR_START_QUESTIONNARIE);
				String finishQuestionnaireDeepLink = generalDeclarationResponse.getFinishQuestionnaireDeepLink();
				// The hash is appended after '?', so a start URL ending in /q and a hash abc give
				// .../q?hash=abc.
				String url = startQuestionnaireUrl + "?hash=" + startQuestionnaireServerResponse.getHash();
				Bundle bundle = new Bundle();
				bundle.putString(QuestionnaireFragment.KEY_URL, url);
				bundle.putString(QuestionnaireFragment.KEY_FINSIH_QUESTIONNAIRE_DEEP_LINK, finishQuestionnaireDeepLink);
				QuestionnaireFragment questionnaireFragment = new QuestionnaireFragment();
				questionnaireFragment.setArguments(bundle);
				// The questionnaire fragment calls this once its finish link loads, returning to a
				// cleared main screen.
				questionnaireFragment.setOnQuestionnaireFinishedListener(() -> {
					pushMainFragment(true);
				});
				app().getCurrentActivity().pushFragment(questionnaireFragment, new PushFragmentOption());
			}

			@Override
			public void onFailure(String methodKey, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse baseResponse) {
			}
		});
		app().getRequestManager().addToRequestQueue(baseServerRequest);
	}

	public interface OnSendFeedbackClickListener {
		/**
		 * Receives the full feedback text from SendFeedbackFragment.
		 */
		void onSendFeedbackClick(String s);
	}

	public interface OnSendFeedbackDoneClickListener {
		void onSendFeedbackDoneClick();
	}

	public interface OnSendMailClickListener {
		void onSendMailClick(String email);
	}
}
