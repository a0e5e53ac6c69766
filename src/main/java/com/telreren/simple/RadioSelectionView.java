/*
 * A selectable row built from a radio button, a label and description, and a collapsible
 * TweakInputView. Styled XML attributes set its texts, the tweak type the row stands for and its
 * starting radio data value. Static helpers take the view as their first argument and pair a
 * setter and getter with a listener hook that accepts an InverseBindingListener. Row or radio
 * clicks write the row's tweakType into radioDataValue. Inner input changes write the typed text
 * back. Clicking the row also toggles the radio and animates the inner layout with
 * CustomAnimation.
 */
package com.telreren.simple;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.databinding.InverseBindingListener;

public class RadioSelectionView extends LinearLayout {
    private String font;
    private String description;
    private String label;
    private String hint;
    private String value;
    /**
     * The TweakInputView inside the collapsible layout; getInnerValue reads from it rather than
     * from the innerValue field.
     */
    private TweakInputView innerView;
    private CustomTextView inputLabel;
    private CustomTextView inputDescription;
    private String innerValue = "";
    private RadioButton radioButton;
    private String innerDescription;
    private String innerLabel;
    private LinearLayout innerViewLayout;
    private boolean mActive = false;
    public RadioSelectionView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RadioSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Only attrs reaches the superclass; defStyle is used only by init when resolving the styled
     * attributes.
     */
    public RadioSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, attrs, defStyle);
    }
    int tweakType;
    int radioDataValue;
    int height;
    /**
     * Reads all styled attributes first; tweakType and radioDataValue fall back to 2 when the XML
     * leaves them out. Then it inflates the row layout and pushes the texts into the child views.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RadioSelectionView, defStyle, 0);
        description = a.getString(R.styleable.RadioSelectionView_description);
        label = a.getString(R.styleable.RadioSelectionView_label);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        innerValue = a.getString(R.styleable.RadioSelectionView_innerValue);
        innerDescription = a.getString(R.styleable.RadioSelectionView_innerDescription);
        innerLabel = a.getString(R.styleable.RadioSelectionView_innerLabel);
        tweakType = a.getInt(R.styleable.RadioSelectionView_tweakType, 2);
        radioDataValue = a.getInt(R.styleable.RadioSelectionView_radioDataValue, 2);
        String dialogType = a.getString(R.styleable.RadioSelectionView_dialogType);
        // The TypedArray is recycled only after every attribute has been read; reading from it
        // afterwards is not allowed.
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attach set to true makes the layout's root a child of this view, which is
        // why getChildAt(0) below finds it.
        inflater.inflate(R.layout.radio_input_view, this, true);

        inputLabel = findViewById(R.id.input_label);
        inputDescription = findViewById(R.id.input_description);
        innerView = findViewById(R.id.hidden_view);
        innerViewLayout = findViewById(R.id.hidden_view_layout);
        // Relies on radio_input_view having a RelativeLayout root whose child at index 1 is the
        // RadioButton; reordering the layout breaks these casts.
        RelativeLayout child = (RelativeLayout) getChildAt(0);
        radioButton = (RadioButton) child.getChildAt(1);

        inputLabel.setText(label);
        inputDescription.setText(description);
        innerView.setLabel(innerLabel);
        innerView.setValue(innerValue);
        innerView.setDialogType(dialogType);
        // Read during init, before any layout pass, so this is normally 0; toggleAnimation
        // replaces it when the inner layout is animated from a visible state.
        height = innerViewLayout.getHeight();

        // An empty listener marks the row clickable until setListeners installs the real row
        // handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * When the inner layout is visible, a flag-1 animation is built and its reported height is
     * saved before it starts. Otherwise a flag-0 animation receives that saved height, so the two
     * branches alternate using the same stored value.
     */
    public void toggleAnimation() {
        if (innerViewLayout.getVisibility() == View.VISIBLE) {
            CustomAnimation a = new CustomAnimation(innerViewLayout, 200, 1);
            height = a.getHeight();
            innerViewLayout.startAnimation(a);

        } else {
            CustomAnimation a = new CustomAnimation(innerViewLayout, 200, 0);
            a.setHeight(height);
            innerViewLayout.startAnimation(a);
        }
    }

    /**
     * Always runs the flag-0 animation with the saved height, whatever the layout's current
     * visibility.
     */
    public void animateDropdown() {
        CustomAnimation a = new CustomAnimation(innerViewLayout, 200, 0);
        a.setHeight(height);
        innerViewLayout.startAnimation(a);
    }

    public void setRadioValue(boolean selected) {
        radioButton.setChecked(selected);
    }

    public void setRadioDataValue(int type) {
        radioDataValue = type;
    }

    public int getRadioDataValue() {
        return radioDataValue;
    }

    public int getTweakType() {
        return tweakType;
    }

    public void setTweakType(int type) {
        tweakType = type;
    }

    public boolean getRadioValue() {
        return radioButton.isChecked();
    }

    /**
     * Updates both the inner view and the cached field; the getter reads only the inner view.
     */
    public void setInnerValue(String value) {
        innerView.setValue(value);
        innerValue = value;
    }

    public String getInnerValue() {
        return innerView.getValue();
    }

    /**
     * Writes only when the value differs, so binding pushing back the value it just read causes no
     * extra write.
     */
    public static void setRadioDataValue(RadioSelectionView view, int value) {
        if (view.getRadioDataValue() != value) {
            view.setRadioDataValue(value);
        }
    }

    public static int getRadioDataValue(RadioSelectionView view) {
        return view.getRadioDataValue();
    }

    /**
     * Replaces the placeholder row listener from init. Row clicks run the external listener,
     * toggle the radio, animate and store tweakType. A click on the radio button itself is checked
     * by the RadioButton, so its handler skips the toggle and the animation.
     */
    public static void setListeners(final RadioSelectionView view,
                                    final View.OnClickListener listener,
                                    final InverseBindingListener inverseBindingListener) {
        View.OnClickListener rowClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(view);
                }
                view.radioButton.toggle();
                view.toggleAnimation();
                // The row's own tweakType becomes radioDataValue before the inverse listener
                // fires, so binding reads the newly selected type.
                RadioSelectionView.setRadioDataValue(view, view.getTweakType());
                if (inverseBindingListener != null) {
                    inverseBindingListener.onChange();
                }
            }
        };

        OnClickListener radioClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(view);
                }
                RadioSelectionView.setRadioDataValue(view, view.getTweakType());
                if (inverseBindingListener != null) {
                    inverseBindingListener.onChange();
                }
            }
        };
        view.setOnClickListener(rowClick);
        view.radioButton.setOnClickListener(radioClick);
    }

    /**
     * The equality check skips rewriting the inner view when binding supplies the text it already
     * holds.
     */
    public static void setInnerValue(RadioSelectionView view, String value) {
        if (!view.getInnerValue().equals(value)) {
            view.setInnerValue(value);
        }
    }

    public static String getInnerValue(RadioSelectionView view) {
        return view.getInnerValue();
    }

    /**
     * Wraps the external value listener so every inner edit is stored on the view first, then
     * reported through the inverse-binding listener.
     */
    public static void setInnerValueListeners(final RadioSelectionView view,
                                              final TweakInputView.OnValueChangedListener listener,
                                              final InverseBindingListener inverseBindingListener) {
        TweakInputView.OnValueChangedListener valListener = new TweakInputView.OnValueChangedListener() {
            @Override
            public void onValueChange(String value) {
                if (listener != null) {
                    listener.onValueChange(value);
                }
                view.setInnerValue(value);
                if (inverseBindingListener != null) {
                    inverseBindingListener.onChange();
                }
            }
        };

        view.innerView.setValueChangedListener(valListener);
    }
}
