/*
 * A vertical LinearLayout that inflates custom_edit_text, keeps its EditText and TextInputLayout,
 * and exposes the text as a two-way data-binding attribute named value. The attribute constructors
 * read hint and minLines from XML and wire up the child views. The static binding adapters then
 * read and write the EditText text, and install a text watcher that reports edits back to the
 * binding. Only views built through init have editText set, so the binding methods need a view
 * created with attributes.
 */
package com.telreren.simple;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.ListenerUtil;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;

public class CustomEditText extends LinearLayout {

    String hint;
    int minLines;
    String value;


    EditText editText;
    TextInputLayout hintLayout;

    /**
     * Skips init, so editText and hintLayout remain null for a view made this way.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomEditText, defStyle, 0);


            hint = a.getString(R.styleable.CustomEditText_hint);
        // The default of 0 means unset, and only a positive value is applied to the EditText
        // below.
        minLines = a.getInt(R.styleable.CustomEditText_minLines, 0);

        value = a.getString(R.styleable.CustomEditText_value);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls that follow can find them.
        mInflater.inflate(R.layout.custom_edit_text, this, true);
        hintLayout = findViewById(R.id.hint_layout);
        editText = findViewById(R.id.edit_text);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        if(minLines> 0)
            editText.setMinLines(minLines);

        hintLayout.setHint(hint);
        a.recycle();
    }

    @InverseBindingAdapter(attribute = "value")
    public static String getInputValue(CustomEditText view) {
        // The binding calls this after the watcher fires, to pull the current text into the bound
        // property.
        return view.editText.getText().toString();
    }

    @BindingAdapter("value")
    public static void setInputValue(CustomEditText view, String newValue) {
        // Important to break potential infinite loops.
        if (!view.editText.getText().toString().equals(newValue)) {
            view.editText.setText(newValue);
            // setText moves the cursor, so the selection is placed at the end of the new text; for
            // a five-character value the caret lands after the fifth character.
            Editable str = view.editText.getText();
            Selection.setSelection(str, str.length());
        }
    }

    public EditText getEditText(){
        return editText;
    }

    public String getValue(){
        return editText.getText().toString();
    }

    /**
     * requireAll is false, so this runs when either attribute is bound, and the missing listener
     * arrives as null; afterTextChanged checks for null before each call.
     */
    @BindingAdapter(value = { "android:afterTextChanged", "valueAttrChanged" }, requireAll = false)
    public static void setListeners(
            CustomEditText view,
            final TextViewBindingAdapter.AfterTextChanged afterTextChanged,
            final InverseBindingListener mTextAttrChanged) {

        final TextWatcher newTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (afterTextChanged != null) {
                    afterTextChanged.afterTextChanged(editable);
                }
                if (mTextAttrChanged != null) {
                    mTextAttrChanged.onChange();
                }
            }
        };

        // trackListener stores the new watcher in the EditText tag under R.id.textWatcher and
        // returns the one stored before. Removing that one keeps a single adapter watcher attached
        // when the binding is applied again.
        final TextWatcher oldTextWatcher = ListenerUtil.trackListener(view.getEditText(), newTextWatcher,R.id.textWatcher);
        if (oldTextWatcher != null) {
            view.getEditText().removeTextChangedListener(oldTextWatcher);
        }

        view.getEditText().addTextChangedListener(newTextWatcher);
    }

}
