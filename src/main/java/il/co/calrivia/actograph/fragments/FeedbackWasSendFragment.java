/*
 * Confirmation screen shown after feedback is sent. The subtitle comes from the fragment's bundle
 * under "subTitle", the title and button text from translation keys. The done button forwards
 * clicks to a listener set from outside. The base fragment drives the order: bundle data, then
 * views, then texts and listeners.
 */
package il.co.calrivia.actograph.fragments;

import android.os.Bundle;
import android.view.View;

import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.managers.GeneralManager;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.widgets.InManageTextView;

/**
 * Tells the user the feedback was sent; done goes back to the main screen.
 */
public class FeedbackWasSendFragment extends IFeelBaseFragment {
	private static final String KEY_SUB_TITLE = "subTitle";
	private static final String FRAGMENT_FEEDBACK_WAS_SEND_TITLE = "feedback_was_send_title";
	private static final String FRAGMENT_FEEDBACK_WAS_SEND_DONE_BTN = "feedback_was_send_done_btn";
	private String subTitle;
	private InManageTextView tvFeedbackWasSendTitle;
	private InManageTextView tvFeedbackWasSendSubTitle;
	private InManageTextView tvFeedbackWasSendDoneBtn;
	private GeneralManager.OnSendFeedbackDoneClickListener onSendFeedbackDoneClickListener;

	@Override
	public String getFragmentSimpleName() {
		return getClass().getSimpleName();
	}

	@Override
	public void loadBundleData(Bundle bundle) {
		super.loadBundleData(bundle);
		// getString gives null when the bundle has no "subTitle" entry.
		subTitle = bundle.getString(KEY_SUB_TITLE);
	}

	@Override
	protected void initViews(View view) {
		tvFeedbackWasSendTitle = (InManageTextView) view.findViewById(R.id.tvFeedbackWasSendTitle);
		tvFeedbackWasSendSubTitle = (InManageTextView) view.findViewById(R.id.tvFeedbackWasSendSubTitle);
		tvFeedbackWasSendDoneBtn = (InManageTextView) view.findViewById(R.id.tvFeedbackWasSendDoneBtn);
	}

	@Override
	protected void initTexts(Translations texts) {
		// Each text is fetched by its translation key together with its string resource.
		tvFeedbackWasSendTitle.setText(texts.getTranslation(FRAGMENT_FEEDBACK_WAS_SEND_TITLE, R.string.feedback_was_send_title));
		// The subtitle is shown as passed, with no translation lookup.
		tvFeedbackWasSendSubTitle.setText(subTitle);
		tvFeedbackWasSendDoneBtn.setText(texts.getTranslation(FRAGMENT_FEEDBACK_WAS_SEND_DONE_BTN, R.string.feedback_was_send_done_btn));
	}

	@Override
	protected void initListeners() {
		tvFeedbackWasSendDoneBtn.setOnClickListener(view -> {
			// The listener is read at click time, so it may be set after the views exist; until it
			// is set the button does nothing.
			if (onSendFeedbackDoneClickListener != null) {
				onSendFeedbackDoneClickListener.onSendFeedbackDoneClick();
			}
		});
	}

	public void setOnSendFeedbackDoneClickListener(GeneralManager.OnSendFeedbackDoneClickListener onSendFeedbackDoneClickListener) {
		this.onSendFeedbackDoneClickListener = onSendFeedbackDoneClickListener;
	}

	@Override
	protected int getContentResource() {
		return R.layout.fragment_feedback_was_send;
	}
}
