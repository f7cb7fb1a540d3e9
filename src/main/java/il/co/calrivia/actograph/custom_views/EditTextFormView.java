/*
 * Form field made of a subject label, an edit text and an error label, inflated from one layout.
 * XML attributes choose an input type and a gravity as small indexes, which are looked up in
 * parallel lists of Android constants. Text watchers clear the error while the user types and keep
 * a length limit on phone input. Validation results are stored in isValid: isFieldNotEmpty shows a
 * translated required-field message, and setError shows a caller-set message.
 */
package il.co.calrivia.actograph.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.IntDef;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.validation.Validation;
import il.co.calrivia.widgets.InManageEditText;
import il.co.calrivia.widgets.InManageTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditTextFormView extends RelativeLayout {

    /**
     * Translation key for the required-field message; R.string.required_field is the fallback.
     */
    private static final String KEY_REQUIRED_FIELD = "required_field";

    private InManageTextView tvSubject;
    private InManageTextView tvError;
    private InManageEditText editText;

    @InputType
    private int inputType;
    @GravityType
    private int gravityType;

    private String requiredFieldString;
    private String errorString;

    /**
     * Holds the last result of isFieldNotEmpty or setError; it stays false until one of them runs.
     */
    private boolean isValid = false;

    /**
     * These constants are indexes into INPUT_TYPE, not Android values; each index's position in
     * the list must match its constant.
     */
    private static final int TYPE_CLASS_TEXT = 0;
    private static final int TYPE_TEXT_VARIATION_PERSON_NAME = 1;
    private static final int TYPE_CLASS_PHONE = 2;
    private static final int TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS = 3;
    private static final int TYPE_TEXT_VARIATION_PASSWORD = 4;
    private static final int TYPE_TEXT_FLAG_MULTI_LINE = 5;
    private static final List<Integer> INPUT_TYPE = new ArrayList<>(Arrays.asList(
            android.text.InputType.TYPE_CLASS_TEXT,
            android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            android.text.InputType.TYPE_CLASS_PHONE,
            android.text.InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
            android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
    ));

    /**
     * Indexes into GRAVITY_TYPE in the same order; for example, CENTER_VERTICAL = 4 selects
     * Gravity.CENTER_VERTICAL.
     */
    private static final int NO_GRAVITY = 0;
    private static final int CENTER_HORIZONTAL = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;
    private static final int CENTER_VERTICAL = 4;
    private static final int CENTER = 5;
    private static final int TOP = 6;
    private static final int BOTTOM = 7;
    private static final int RELATIVE_LAYOUT_DIRECTION = 8;
    private static final int START = 9;
    private static final int END = 10;

    private static final List<Integer> GRAVITY_TYPE = new ArrayList<>(Arrays.asList(
            NO_GRAVITY,
            Gravity.CENTER_HORIZONTAL,
            Gravity.LEFT,
            Gravity.RIGHT,
            Gravity.CENTER_VERTICAL,
            Gravity.CENTER,
            Gravity.TOP,
            Gravity.BOTTOM,
            Gravity.RELATIVE_LAYOUT_DIRECTION,
            Gravity.START,
            Gravity.END
    ));

    @IntDef({ TYPE_CLASS_TEXT, TYPE_CLASS_PHONE, TYPE_TEXT_FLAG_MULTI_LINE, TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_PERSON_NAME })
    @interface InputType { }

    @IntDef({NO_GRAVITY, CENTER_HORIZONTAL, LEFT, RIGHT, CENTER_VERTICAL, CENTER, TOP, BOTTOM, RELATIVE_LAYOUT_DIRECTION, START, END})
    @interface GravityType { }

    // Rejects space input (used for password fields)
    private static final InputFilter filter = (sequence, start, end, dest, dstart, dend) -> {
        // Only an inserted chunk that is exactly one space, or empty, is replaced with an empty
        // string. Returning null keeps the chunk as typed, so input with more than one character
        // is kept whole.
        if (sequence != null && " ".contains("" + sequence)) {
            return "";
        }
        return null;
    };

    /**
     * Without attrs both fields keep their default of 0, which selects TYPE_CLASS_TEXT and
     * NO_GRAVITY.
     */
    public EditTextFormView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_edit_text_form, this);
        if (!isInEditMode()) {
            initViewReference();
        }
    }

    public EditTextFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_edit_text_form, this);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public EditTextFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.view_edit_text_form, this);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextFormView);
        // Defaults apply when the attribute is absent: index 0 for plain text and index 4 for
        // vertical centering.
        inputType = typedArray.getInt(R.styleable.EditTextFormView_inputType, TYPE_CLASS_TEXT);
        gravityType = typedArray.getInt(R.styleable.EditTextFormView_gravityTypeEditText, CENTER_VERTICAL);
        // The TypedArray must be recycled after the values are read.
        typedArray.recycle();
        initViewReference();
    }

    private void initViewReference() {
        tvSubject = (InManageTextView) findViewById(R.id.tvSubject);
        tvError = (InManageTextView) findViewById(R.id.tvError);
        editText = (InManageEditText) findViewById(R.id.editText);

        // These calls need editText, so they must come after the lookups above.
        setInputType(inputType);
        setEditTextGravity(gravityType);

        // Read once here, so a later change in language is not picked up by this view.
        requiredFieldString = IFeelApplication.getApp().getAppManager().getTranslation(KEY_REQUIRED_FIELD, R.string.required_field);

        editText.setOnFocusChangeListener((view, focus) -> {
            if (view.hasFocus()) {
                tvError.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Typing clears any visible error, and the phone length filter is reapplied both
                // before and after each edit.
                tvError.setText("");
                setInputFilterForPhone();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setInputFilterForPhone();
            }
        });
    }

    private void setInputType(@InputType int inputType) {
        // TYPE_CLASS_TEXT is ORed in. The password index gives 0x80 | 0x01 = 0x81, a text field
        // with the password variation. The phone index gives 3 | 1 = 3, which stays the phone
        // class; that is why setInputFilterForPhone's equality test can match.
        editText.setInputType(INPUT_TYPE.get(inputType) | android.text.InputType.TYPE_CLASS_TEXT);
        if(inputType == TYPE_TEXT_VARIATION_PASSWORD) {
            // setFilters replaces every existing filter. The phone filter never overwrites this
            // one, because a password field's input type is not the phone class.
            editText.setFilters(new InputFilter[] { filter });
        }
    }

    private void setEditTextGravity(@GravityType int gravity) {
        // An index outside 0..10 throws IndexOutOfBoundsException.
        editText.setGravity(GRAVITY_TYPE.get(gravity));
    }

    public InManageEditText getEditText() {
        return editText;
    }

    public void setSubjectText(String text) {
        tvSubject.setText(text);
    }

    public void setErrorText(String error) {
        // Only stored here; setError displays it.
        errorString = error;
    }

    public boolean isFieldNotEmpty() {
        // Checks the trimmed text, so a field holding only spaces goes to Validation as an empty
        // string.
        isValid = Validation.isFieldValid(editText.getText().toString().trim());
        tvError.setText(isValid ? "" : requiredFieldString);
        return isValid;
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Sets isValid and shows either nothing or errorString. It then returns the error label's y
     * position on screen, which is read after the text is set.
     */
    public int setError(boolean isValid) {
        this.isValid = isValid;

        tvError.setText(isValid ? "" : errorString);

        int coordinates[] = new int[2];
        tvError.getLocationOnScreen(coordinates);
        return coordinates[1];
    }

    public boolean isFieldValid() {
        return isValid;
    }

    /**
     * A phone field is capped at 11 characters while its text contains a hyphen and at 10
     * otherwise, so ten digits plus one dash still fit.
     */
    private void setInputFilterForPhone() {
        // Exact equality works only because the phone index produced 3 | 1 = 3 in setInputType.
        if (editText.getInputType() == android.text.InputType.TYPE_CLASS_PHONE) {
            if (editText.getText().toString().contains("-")) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }
        }
    }
}
