/*
 * Shows and hides the app's modal UI on whatever activity the application reports as current: a
 * full-screen progress overlay, one-button alerts, two-button confirmations, server-error dialogs
 * and a number-picker dialog. Each entry point first checks for a current activity and quietly
 * does nothing without one. The progress overlay is a view inflated from the layout given to
 * setProgressBarLayout and added to the activity's content frame under a fixed tag, so show and
 * hide find it by that tag. Server errors go to a fragment from createDialogFragmentByErrorId when
 * it gives one, or else to a plain alert with the error text.
 */
package il.co.calrivia.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import il.co.calrivia.R;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.dialog_fragments.BaseDialogFragment;
import il.co.calrivia.server_responses.BaseServerRequestResponse.ServerRequestFailureResponse;
import il.co.calrivia.utils.DialogButton;

import java.lang.reflect.Field;
import java.util.Objects;

@SuppressWarnings("SameParameterValue")
public class BaseDialogManager extends BaseManager {

    /**
     * One shared instance per process, created lazily by getInstance and cleared by reset so that
     * the next getInstance builds a new one around the application it is given.
     */
    private static BaseDialogManager dialogManager;
    public static final String EXTRA_ERROR_MESSAGE_KEY="extraErrorMsgKey";
    /**
     * Static, so the layout set through any instance lasts across reset; it must be set before
     * showProgressBarDialog, since createProgressBar inflates it directly.
     */
    private static int layoutXml;

    protected BaseDialogManager(BaseApplication app) {
        super(app);
    }

    public static BaseDialogManager getInstance(BaseApplication app){
        if(dialogManager == null)
            dialogManager = new BaseDialogManager(app);
        return dialogManager;
    }

    @Override
    public void reset(){
        super.reset();
        // Dropping the static reference makes the next getInstance call create a fresh manager
        // instead of reusing this one.
        dialogManager = null;
    }

    void setProgressBarLayout(int layout){
        layoutXml = layout;
    }

    /**
     * Tag that marks the overlay view inside the content frame; the show and hide paths both look
     * the overlay up by this value.
     */
    static final String PROGRESS_BAR = "progressBar";
    public void showProgressBarDialog(){
        BaseFragmentActivity activity = app().getCurrentActivity();
        if(activity == null)
            return ;
        // A null result means either there is no activity or an overlay is already attached, so
        // repeated show calls leave a single overlay.
        View progressBar = createProgressBar(activity);
        if(progressBar != null) {
            FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
            rootLayout.addView(progressBar);
        }
    }

    /**Creates the progress bar view from the configured layout
     * @param activity which is used for adding its context to the new view
     * @return progress bar view that can be added to the root view, or null if one is already shown
     */
    private View createProgressBar(Activity activity) {
        if(activity == null)
            return null;
        FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        // Only the first child carrying the tag counts; for example, if the frame holds [content,
        // overlay], the loop returns the child at index 1 and no second view is inflated.
        View progressBar = getChildByTag(rootLayout, PROGRESS_BAR);
        if (progressBar != null && progressBar.getTag().equals(PROGRESS_BAR))
            return null;

        progressBar = View.inflate(activity, layoutXml, null);
        progressBar.setTag(PROGRESS_BAR);
        // swallow clicks on the root layout while the progress bar is shown
        rootLayout.setOnClickListener(view -> {});
        return progressBar;
    }

    private View getChildByTag(FrameLayout layout, Object tag) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            Object currLayoutTag = layout.getChildAt(i).getTag();
            if (currLayoutTag != null && currLayoutTag.equals(tag)) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    public void hideProgressDialog() {
        hideProgressDialog(PROGRESS_BAR);
    }

    /**
     * Package-private overload that takes any tag; it clears the root's click listener only when a
     * child with that tag is found.
     */
    void hideProgressDialog(String tag) {
        BaseFragmentActivity activity = app().getCurrentActivity();
        if (activity == null)
            return;
        FrameLayout rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        View progressBar = getChildByTag(rootLayout, tag);
        if (progressBar != null) {
            rootLayout.setOnClickListener(null);
            rootLayout.removeView(progressBar);
        }
    }

    public void showAlertDialog(String msg) {
        String yesText = app().getAppManager().getTranslation("alert_confirm",R.string.alert_confirm);
        // Title "" means no title is set; the button dismisses the dialog and does nothing more.
        showAlertDialog("",msg, new DialogButton(yesText, (dialog, which) -> dialog.dismiss()));
    }

    void showErrorDialog(ServerRequestFailureResponse response, DialogButton ok) {
        // The base createDialogFragmentByErrorId always returns null, so only a subclass override
        // leads to the custom-fragment path.
        BaseDialogFragment dialogFragment = createDialogFragmentByErrorId(response.getErrorId());
        if(dialogFragment!=null){
            launchCustomDialog(dialogFragment,response,ok);
        }else{
            showAlertDialog("",response.getContent(), ok);
        }
    }


    private void showAlertDialog(String title, String msg, DialogButton ok) {
        if (app().getCurrentActivity() == null)
            return;
        // A null or empty message shows nothing at all, so callers get no dialog and no button
        // callback in that case.
        if (msg == null || msg.isEmpty())
            return;

        Builder dlgAlert = createDialogBuilder();
        // Only a title that is non-blank after trimming is applied; the title must not be null,
        // because trim is called on it.
        if (title.trim().compareTo("") != 0)
            dlgAlert.setTitle(title);
        dlgAlert.setMessage(msg);

        // The dialog is dismissed first, and then the caller's listener, if any, gets the real
        // dialog and button index.
        dlgAlert.setPositiveButton(ok.getText(), (dialog, which) -> {
            dialog.dismiss();
            DialogInterface.OnClickListener onOkClickListener = ok.getOnClickListener();
            if (onOkClickListener != null)
                onOkClickListener.onClick(dialog, which);
        });

        AlertDialog dialog = dlgAlert.create();
        // Neither back nor an outside touch closes the alert, so the only way out is the button,
        // which makes sure the ok callback runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void launchCustomDialog(BaseDialogFragment dialogFragment, ServerRequestFailureResponse response,DialogButton ok) {
        String strArgs = response.getContent();
        // The fragment's ok reaches the caller's listener with a null dialog and index 0, so
        // listeners shared with showAlertDialog must not use those arguments.
        dialogFragment.setOnOkListener(dialog -> {
            DialogInterface.OnClickListener onOkClickListener = ok.getOnClickListener();
            if (onOkClickListener != null)
                onOkClickListener.onClick(null, 0);
        });
        Bundle bundle = dialogFragment.getArguments();
        // The fragment must already have an arguments bundle, because requireNonNull throws
        // otherwise; the dialog is launched only when the response content is non-empty, and that
        // content is stored under EXTRA_ERROR_MESSAGE_KEY.
        if (Objects.requireNonNull(bundle).isEmpty() && strArgs.isEmpty())
            return;
        if (!strArgs.isEmpty()) {
            bundle.putString(BaseDialogManager.EXTRA_ERROR_MESSAGE_KEY, strArgs);
            dialogFragment.setArguments(bundle);
            app().getCurrentActivity().launchDialog(dialogFragment, bundle);
        }
    }

    public void showTwoChoiceDialog(String msg, DialogButton ok) {
        String cancelText = app().getAppManager().getTranslation("alert_cancel",R.string.cancel_num_picker_dialog);
        // The default cancel button only dismisses; its label is the translated "alert_cancel"
        // text.
        showTwoChoiceDialog("",msg,ok,new DialogButton(cancelText,(dialog, which) -> dialog.dismiss()));
    }

    public void showTwoChoiceDialog(String msg, DialogButton ok, DialogButton cancel) {
        showTwoChoiceDialog("",msg,ok,cancel);
    }

    public void showTwoChoiceDialog(String title, String message, DialogButton confirm, DialogButton cancel) {
        if (app().getCurrentActivity() == null)
            return;
        if (message == null || message.isEmpty())
            return;
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(new ContextThemeWrapper(app().getCurrentActivity(), R.style.AppTheme));
        if (title.trim().compareTo("") != 0)
            dlgAlert.setTitle(title);
        dlgAlert.setMessage(message);
        // An empty button text falls back to the translated default label, for example a confirm
        // button built with "" shows the "alert_confirm" translation.
        String buttonConfirm = confirm.getText().isEmpty()? app().getAppManager().getTranslation("alert_confirm",R.string.alert_confirm) : confirm.getText();
        String buttonCancel = cancel.getText().isEmpty()? app().getAppManager().getTranslation("alert_cancel",R.string.cancel_num_picker_dialog) : cancel.getText();
        // Listeners are passed straight to the builder, so each can be null, and the standard
        // AlertDialog button then just closes the dialog.
        dlgAlert.setPositiveButton(buttonConfirm, confirm.getOnClickListener());
        dlgAlert.setNegativeButton(buttonCancel,cancel.getOnClickListener());
        AlertDialog dialog = dlgAlert.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

	private Builder createDialogBuilder() {
		return new AlertDialog.Builder(new ContextThemeWrapper(app().getCurrentActivity(), R.style.AppTheme));
	}

    private void hideProgressDialog(BaseApplication application) {
        if (application == null)
            return;
        FrameLayout rootLayout = (FrameLayout) application.getCurrentActivity().findViewById(android.R.id.content);
        View progressBar = getChildByTag(rootLayout, PROGRESS_BAR);
        if (progressBar != null) {
            rootLayout.setOnClickListener(null);
            rootLayout.removeView(progressBar);
        }
    }

    public interface OnSubmitNumPickerListener{
		void onSubmitNumPicker(int value);
	}

    @SuppressLint("ClickableViewAccessibility")
    public NumberPicker showNumberPickerDialog(String title, int min, int max, int currentValue, OnSubmitNumPickerListener listener) {
        if (app().getCurrentActivity() == null)
            return null;
        BaseFragmentActivity activity = app().getCurrentActivity();
        View view = View.inflate(activity, R.layout.dialog_number_picker, null);
        NumberPicker numPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numPicker.setMinValue(min);
        numPicker.setMaxValue(max);
        numPicker.setValue(currentValue);
        // With wrapping off, scrolling stops at min and max instead of jumping from max back to
        // min.
        numPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are picked by scrolling, not typed.
        numPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setDividerColor(numPicker,Color.BLACK);
        Builder builder ;
        // Material dialog theme on Lollipop and later, Holo light on older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,android.R.style.Theme_Material_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,android.R.style.Theme_Holo_Light));
        }


        builder.setView(view);
        if (title.trim().compareTo("") != 0)
            builder.setTitle(title);
		builder.setPositiveButton(R.string.submit_num_picker_dialog, (dialog, which) -> {
            // The value is read at the moment submit is pressed, so any change the caller makes
            // through the returned picker is what gets passed on.
            if (listener != null)
                listener.onSubmitNumPicker(numPicker.getValue());
        });
        builder.setNegativeButton(R.string.cancel_num_picker_dialog, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        // Unlike the alerts, this dialog can be closed by back or an outside touch, and in that
        // case the listener is not called.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Buttons are colored after show(), because AlertDialog.getButton gives the buttons only
        // once the dialog has been created.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        return numPicker;
    }

    // sets the picker's private selection divider drawable via reflection
    private void setDividerColor(NumberPicker picker, int color) {
        // Matches the declared field by name and stops at the first match; if no field has that
        // name the picker keeps its default divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Errors while setting the field are only printed, so a failure here leaves
                    // the picker usable with its default look.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
     }

    /**
     * Hook for subclasses to map a server error id to a custom dialog fragment; returning null
     * here sends showErrorDialog to the plain alert path.
     */
    public BaseDialogFragment createDialogFragmentByErrorId(int errorId) {
        return null;
    }
}
