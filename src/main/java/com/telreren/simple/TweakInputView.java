/*
 * Provides a compound row showing a label and a value; tapping the row opens a dialog that edits
 * the value. The dialog depends on dialogType: "normal" edits free text, "queries" edits a front
 * and back query joined by the literal :url:, and "injection" edits a header through an
 * InjectionHeader model. Any other type opens nothing. The displayed TextView is what getValue
 * reads. The static data-binding adapters let layouts two-way bind to it, with a TextWatcher
 * forwarding edits to the inverse binding listener and to an optional OnValueChangedListener.
 */
package com.telreren.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.ListenerUtil;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.telreren.simple.databinding.InjectionHeaderDialogBinding;

public class TweakInputView extends LinearLayout {

    TextView inputLabel;
    TextView inputValue;
    /**
     * Model for the current injection dialog; it is replaced each time that dialog opens and read
     * by getValidHeader when OK is pressed.
     */
    InjectionHeader injectionHeader;
    /**
     * Views taken from the latest injection dialog binding; getValidHeader uses their visibility
     * to tell which header form is active, so it only works after showDialog has run for that
     * type.
     */
    LinearLayout splitHeaderLayout;
    LinearLayout rawHeaderLayout;
    RadioButton splitLineButton;
    RadioButton rawHeaderButton;
    RadioGroup radioGroup;
    CustomEditText rawHeaderInput;
    /**
     * Context the row was built with; used to inflate and build every dialog.
     */
    Context context;

    private String description;
    private String font;
    private String label;
    /**
     * Last value set; the injection dialog seeds its model from this field, while getValue reads
     * the TextView instead.
     */
    private String value;
    private String hint;
    private String mExampleString;
    private int mExampleColor = Color.RED;
    private float mExampleDimension = 0;
    /**
     * Selects the dialog in showDialog; defaults to the plain text editor.
     */
    private String dialogType = "normal";
    public interface OnValueChangedListener {
        void onValueChange(String string);
    }

    /**
     * Optional callback told of new values; while null, nobody is notified.
     */
    OnValueChangedListener valueChangedListener = null;

    public TweakInputView(Context context) {
        super(context);
        init(null, 0, context);
    }

    public TweakInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public TweakInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    /**
     * All three constructors funnel here. The layout is inflated into this view itself
     * (attachToRoot true), so the label and value views are found as its children.
     */
    private void init(AttributeSet attrs, int defStyle, Context context) {
        this.context = context;
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TweakInputView, defStyle, 0);

        hint = a.getString(R.styleable.TweakInputView_hint);
        description = a.getString(R.styleable.TweakInputView_description);
        font = a.getString(R.styleable.TweakInputView_fontName);
        label = a.getString(R.styleable.TweakInputView_label);
        value = a.getString(R.styleable.TweakInputView_value);


        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.tweak_input_layout, this, true);

        inputLabel = findViewById(R.id.input_label);
        inputValue = findViewById(R.id.input_value);

        inputLabel.setText(label);
        inputValue.setText(value);

        // The TypedArray goes back to the pool only after every attribute has been read from it.
        a.recycle();

        // Tapping anywhere on the row opens the dialog matching dialogType.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void setValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    public void setDialogType (String type) {
        this.dialogType = type;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Propagates the enabled state to the label and value so they render disabled too; a
        // disabled view does not deliver clicks, so the dialog cannot be opened.
        super.setEnabled(enabled);

        inputLabel.setEnabled(enabled);
        inputValue.setEnabled(enabled);
    }

    void showDialog() {

        if (dialogType.equals("injection")) {

            InjectionHeaderDialogBinding dialogBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.injection_header_dialog,
                    null, false);

            // Each opening builds a fresh InjectionHeader from the stored value, so cancelling
            // discards edits.
            injectionHeader = new InjectionHeader(value);

            dialogBinding.setInjectionHeader(injectionHeader);
            this.splitHeaderLayout = dialogBinding.splitHeaderLayout;
            this.rawHeaderLayout = dialogBinding.rawHeaderLayout;
            this.rawHeaderInput = dialogBinding.rawHeader;


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogBinding.injectionHeaderDialogView);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Picks the full or raw header form and stores it before closing.
                    getValidHeader();
                    dialog.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            alertDialog.show();
        } else if (dialogType.equals("normal")) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);

            final EditText userInput = dialogView.findViewById(R.id.dialog_edittext);
            userInput.setText(getValue());
            userInput.setSelection(userInput.getText().length());

            TextView labelTextView = dialogView.findViewById(R.id.dialog_label);
            labelTextView.setText(label);

            // Non-cancelable: the dialog closes only through OK or Cancel, not by back or an
            // outside touch.
            builder.setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes the edited text to the row and also reports it to the
                            // listener, if one is set.
                            setValue(userInput.getText().toString());
                            if (valueChangedListener != null) {
                                valueChangedListener.onValueChange(userInput.getText().toString());
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            alertDialog.show();
        } else if (dialogType.equals("queries")) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.queries_dialog_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);

            String frontQueryText = "";
            String backQueryText = "";

            // The value is stored as "<front query>:url:<back query>"
            if (!getValue().startsWith(":url:")) {
                // A value starting with the marker has an empty front query; otherwise the front
                // is the text before the first :url:.
                frontQueryText = getValue().split(":url:")[0];
            }


            // The check matters because split drops trailing empty strings: for "GET:url:" the
            // array is ["GET"], and without it the back query would become "GET". For
            // "GET:url:HTTP" the back is "HTTP".
            if (!getValue().endsWith(":url:")) {
                String[] urlSplit = getValue().split(":url:");
                backQueryText = urlSplit[urlSplit.length - 1];
            }

            final CustomEditText frontQueryInput = dialogView.findViewById(R.id.front_query);
            frontQueryInput.getEditText().setText(frontQueryText);
            final CustomEditText backQueryInput = dialogView.findViewById(R.id.back_query);
            backQueryInput.getEditText().setText(backQueryText);

            builder.setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejoins both parts with the marker, so empty parts keep the
                            // separator; e.g. front "GET" and an empty back give "GET:url:".
                            setValue(frontQueryInput.getValue() + ":url:" + backQueryInput.getValue());
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            alertDialog.show();
        }
    }

    /**
     * Chooses the header form by which layout the dialog currently shows: the split layout yields
     * the full assembled header, otherwise the raw editable text is used. Unlike the plain dialog,
     * the listener is told before the row text changes.
     */
    public void getValidHeader() {
        if (splitHeaderLayout.getVisibility() == View.VISIBLE) {
            if (valueChangedListener != null) {
                valueChangedListener.onValueChange(injectionHeader.getFullHeader());
            }
            setValue(injectionHeader.getFullHeader());
        } else {
            if (valueChangedListener != null) {
                valueChangedListener.onValueChange(injectionHeader.getEditableHeader());
            }
            setValue(injectionHeader.getEditableHeader());
        }
    }

    public void setValue(String newValue) {
        value = newValue;
        inputValue.setText(value);
    }

    /**
     * Reads the TextView rather than the value field, so text set through data binding is what
     * callers see.
     */
    public String getValue() {
        return inputValue.getText().toString();
    }

    public void setLabel(String newLabel) {
        label = newLabel;
        inputLabel.setText(newLabel);
    }


    /**
     * Inverse half of two-way binding on the value attribute; data binding calls it after the
     * watcher signals a change.
     */
    @InverseBindingAdapter(attribute = "value")
    public static String getValue(TweakInputView view) {
        return view.inputValue.getText().toString();
    }

    /**
     * Skips equal values, so a binding round trip does not reset the text and fire the watcher
     * again in a loop.
     */
    @BindingAdapter(value={"textValue"})
    public static void setValue(TweakInputView view, String newValue) {

        if (!view.getValue().equals(newValue)) {
            view.setValue(newValue);
        }
    }


    /**
     * Installs one TextWatcher on the value view that serves both optional binding listeners;
     * either may be null because requireAll is false.
     */
    @BindingAdapter(value={"android:afterTextChanged", "valueAttrChanged"}, requireAll=false)
    public static void setListeners(TweakInputView view, final TextViewBindingAdapter.AfterTextChanged afterTextChanged, final InverseBindingListener textAttrChanged) {

        final TextWatcher newTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (afterTextChanged != null) {
                    afterTextChanged.afterTextChanged(s);
                }

                // Also notifies the row's own listener, so any text change on the value view,
                // including one from setValue, reaches it.
                if (view.valueChangedListener != null) {
                    view.valueChangedListener.onValueChange(s.toString());
                }

                if (textAttrChanged != null) {
                    textAttrChanged.onChange();
                }
            }
        };

        // trackListener stores the new watcher under a tag id and returns the previous one, which
        // is removed so rebinding never stacks watchers.
        TextWatcher oldTextWatcher = ListenerUtil.trackListener(view.inputValue, newTextWatcher, R.id.textWatcher);
        if (oldTextWatcher != null) {
            view.inputValue.removeTextChangedListener(oldTextWatcher);
        }
        view.inputValue.addTextChangedListener(newTextWatcher);
    }
}
