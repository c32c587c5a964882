/*
 * Input row built in code from a label TextView, an EditText that takes the remaining width, and a
 * clear icon that appears only while there is text. The constructor reads the label, text, hint,
 * input type, max length and text size from XML attributes. It then attaches focus and text
 * listeners that toggle the icon and the hint. Callers get one outer TextWatcher, which the inner
 * one forwards to, and setFilters replaces the inner field's filters.
 */
package com.tellerio.yizhengtong.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

/**
 * 自定义输入框组件
 */
public class EditTextWithClearBtn extends LinearLayout {

    private TextView tv;
    private EditText et;
    private ImageView iv;

    private TextWatcher mWatcher;

    /**
     * The hint is kept here so the focus listener can restore it after clearing it on focus.
     */
    private CharSequence hint;
    private int textLenght;
    private CharSequence inputType;
    /**
     * Field initializers run after the LinearLayout constructor, so res is ready before the
     * constructor body uses it.
     */
    private Resources res = getResources();

    public CharSequence getLeftText() {
        return tv.getText();
    }

    public void setLeftText(CharSequence mText) {
        tv.setText(mText);
    }

    public CharSequence getText() {
        return et.getText();
    }

    public void setText(CharSequence mText) {
        et.setText(mText);
    }

    /**
     * Returns the stored hint, not the EditText's current hint, which is empty while the field has
     * focus.
     */
    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence mText)
    {
        hint = mText;
        et.setHint(hint);
    }

    public EditTextWithClearBtn(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Max length defaults to 100, text size (read in px) to 17sp.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.EditTextWithClearBtn);
        CharSequence textLeft = ta.getText(R.styleable.EditTextWithClearBtn_leftText);
        CharSequence text = ta.getText(R.styleable.EditTextWithClearBtn_text);
        hint = ta.getText(R.styleable.EditTextWithClearBtn_hint);
        inputType = ta.getText(R.styleable.EditTextWithClearBtn_inputType);
        Log.d("AppDebug" , "inputType===>"+ inputType);
        textLenght = ta.getInt(R.styleable.EditTextWithClearBtn_maxLength , 100);
        Log.d("AppDebug" , "textLenght===>"+ textLenght);
        float textSize = ta.getDimension(R.styleable.EditTextWithClearBtn_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, res.getDisplayMetrics()));

        tv = new TextView(context);
        tv.setPadding(30, 0, 0, 0);
        LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvlayoutParams.setMargins(0, 0, 0, -5);
        tv.setLayoutParams(tvlayoutParams);
        tv.setText(textLeft);
        tv.setTextColor(res.getColor(R.color.black));
        // getDimension already gives the size in pixels, so it is set as PX; setting it as SP
        // would scale it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(tv);

        et = new EditText(context);
        // Weight 1 makes the field take up the width left between the label and the icon.
        LinearLayout.LayoutParams etlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        etlayoutParams.setMargins(40, 0, 0, -5);
        et.setLayoutParams(etlayoutParams);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        et.setBackgroundColor(res.getColor(R.color.transparent));
        et.setTextColor(res.getColor(R.color.black));
        et.setSingleLine(true);
        // The text is set before the TextWatcher below is attached, so it does not reach the
        // listener that touches iv. iv is not created until later in the constructor.
        et.setText(text);
        // Caps input at textLenght characters. A later call to setFilters replaces this array and
        // drops the cap unless the caller includes a LengthFilter.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLenght)});
        // A null or unrecognised inputType falls through to plain text.
        if ("phone".equals(inputType)) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if ("email".equals(inputType))
        {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else if ("password".equals(inputType))
        {
            // DigitsKeyListener accepts only the listed characters, so upper-case letters and
            // symbols cannot be typed. The later branches add '.' and '@', or allow only digits
            // plus x or X.
            String digits="abcdefghijklmnopqrestuvwxyz1234567890";
            et.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        else if ("pore".equals(inputType))
        {
            String digits="abcdefghijklmnopqrestuvwxyz1234567890.@";
            et.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        else if ("number".equals(inputType))
        {
            String digits="xX1234567890";
            et.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        else {
            et.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        et.setHint(hint);
        et.setHintTextColor(res.getColor(R.color.txt_gray));
        Log.i("INFO", String.valueOf(hint));

        et.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the field has focus and restored from the stored field
                // on blur. The icon shows only when the field is both focused and non-empty.
                if (hasFocus) {
                    et.setHint("");
                }
                else {
                    et.setHint(hint);
                    Log.d("AppDebug","------->");
                }
                String editString = et.getText().toString();
                if (hasFocus && editString != null && editString.length() > 0) {
                    iv.setVisibility(View.VISIBLE);
                }
                else {
                    iv.setVisibility(View.GONE);
                }
            }
        });

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This does not check focus, so text set from code also shows the icon on an
                // unfocused field.
                if (s != null && s.toString().length() > 0) {
                    iv.setVisibility(View.VISIBLE);
                }
                else {
                    iv.setVisibility(View.GONE);
                }


                // Each callback forwards to the single outer watcher, if one was registered
                // through addTextChangedListener.
                if (mWatcher != null) {
                    mWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (mWatcher != null) {
                    mWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mWatcher != null) {
                    mWatcher.afterTextChanged(s);
                }
            }
        });

        addView(et);

        iv = new ImageView(context);
        iv.setPadding(0, 15, 25, 5);
        iv.setImageResource(R.drawable.edit_clear_normal);
        iv.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, 0, 0, -5);
        iv.setLayoutParams(layoutParams);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which then hides the icon.
                if (iv.getVisibility() == View.VISIBLE) {
                    et.setText("");
                }
            }
        });
        addView(iv);
        iv.setVisibility(View.GONE);

        // Recycled only after every attribute has been read.
        ta.recycle();
    }

    public EditTextWithClearBtn(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EditTextWithClearBtn(Context context) {
        this(context,null);
    }

    /**
     * Replaces all filters on the inner field, including the max-length filter set in the
     * constructor.
     */
    public void setFilters(InputFilter[] filters)
    {
        et.setFilters(filters);
    }

    /**
     * Replaces any earlier watcher rather than adding to it; passing null stops the forwarding.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        this.mWatcher = watcher;
    }
}
