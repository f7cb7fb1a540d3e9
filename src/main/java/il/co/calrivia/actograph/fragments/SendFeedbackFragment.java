/*
 * Collects free-text feedback and hands it to a listener. checkFeedbackField keeps the send button
 * disabled and half transparent while the field is empty; it runs once after the views are found
 * and again after each edit. Texts come from the translations, each looked up with a matching
 * string resource. A click passes the whole text to the listener that GeneralManager sets, which
 * sends it to the server.
 */
package il.co.calrivia.actograph.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.managers.GeneralManager;
import il.co.calrivia.intefraces.Translations;
import il.co.calrivia.widgets.InManageEditText;
import il.co.calrivia.widgets.InManageTextView;

public class SendFeedbackFragment extends IFeelBaseFragment {
	/**
	 * Translation keys, each passed together with its string resource in initTexts.
	 */
	private static final String FRAGMENT_SEND_FEEDBACK_TITLE = "send_feedback_title";
	private static final String FRAGMENT_SEND_FEEDBACK_SUB_TITLE = "send_feedback_sub_title";
	private static final String FRAGMENT_SEND_FEEDBACK_BTN = "send_feedback_btn";
	private static final String FRAGMENT_SEND_FEEDBACK_HINT = "send_feedback_hint";
	private InManageTextView tvFeedbackTitle;
	private InManageTextView tvFeedbackSubTitle;
	private InManageTextView tvFeedbackSendBtn;
	private InManageEditText etFeedback;
	private GeneralManager.OnSendFeedbackClickListener onSendFeedbackClickListener;

	@Override
	public String getFragmentSimpleName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getFragmentScreenName() {
		return getFragmentSimpleName();
	}

	@Override
	protected void initViews(View view) {
		tvFeedbackTitle = (InManageTextView) view.findViewById(R.id.tvFeedbackTitle);
		tvFeedbackSubTitle = (InManageTextView) view.findViewById(R.id.tvFeedbackSubTitle);
		tvFeedbackSendBtn = (InManageTextView) view.findViewById(R.id.tvFeedbackSendBtn);
		etFeedback = (InManageEditText) view.findViewById(R.id.etFeedback);
		// Runs before any text watcher exists, so the button starts in the state that matches the
		// field's initial content.
		checkFeedbackField();
	}

	@Override
	protected void initTexts(Translations texts) {
		tvFeedbackTitle.setText(texts.getTranslation(FRAGMENT_SEND_FEEDBACK_TITLE, R.string.send_feedback_title));
		tvFeedbackSubTitle.setText(texts.getTranslation(FRAGMENT_SEND_FEEDBACK_SUB_TITLE, R.string.send_feedback_sub_title));
		tvFeedbackSendBtn.setText(texts.getTranslation(FRAGMENT_SEND_FEEDBACK_BTN, R.string.send_feedback_btn));
		etFeedback.setHint(texts.getTranslation(FRAGMENT_SEND_FEEDBACK_HINT, R.string.send_feedback_hint));
	}

	@Override
	protected void initListeners() {
		tvFeedbackSendBtn.setOnClickListener(view -> {
			// Focus is cleared before the text is read and sent.
			etFeedback.clearFocus();
			// Checked again even though an empty field already disables the button; with no
			// listener set, a click only clears focus.
			if(!etFeedback.getText().toString().isEmpty()) {
				if(onSendFeedbackClickListener != null) {
					onSendFeedbackClickListener.onSendFeedbackClick(etFeedback.getText().toString());
				}
			}
		});

		etFeedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// smaller text size while the hint is shown
				etFeedback.setTextSize(etFeedback.getText().toString().isEmpty() ? 14 : 18);
				// Keeps the button's enabled state and alpha in step with every edit.
				checkFeedbackField();
			}
		});
	}

	private void checkFeedbackField() {
		// An empty field gives disabled at alpha 0.5, while any character, even a single space,
		// enables it at alpha 1.
		tvFeedbackSendBtn.setEnabled(!etFeedback.getText().toString().isEmpty());
		tvFeedbackSendBtn.setAlpha(!etFeedback.getText().toString().isEmpty() ? 1f : 0.5f);
	}

	public void setOnSendFeedbackClickListener(GeneralManager.OnSendFeedbackClickListener onSendFeedbackClickListener) {
		this.onSendFeedbackClickListener = onSendFeedbackClickListener;
	}

	@Override
	protected int getContentResource() {
		return R.layout.fragment_send_feedback;
	}
}
