/*
 * Builds a horizontal row with a label TextView, a password EditText and a show/hide icon, reading
 * label, initial text, hint, text size and maximum length from the EditTextWithClearBtn styled
 * attributes. The constructor creates the three children in that order and wires them together. A
 * focus listener blanks the hint while focused and restores the stored value on blur. A text
 * watcher shows the icon whenever text is present, and clicking the icon switches the input type
 * between clear text and password. Every text event is also passed on to one external watcher set
 * through addTextChangedListener.
 */
package com.tellerio.yizhengtong.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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
 * 左边带文字、右边带密码显示/隐藏图标的密码输入框
 */
public class PassWordEditText extends LinearLayout {
	/**
	 * Tracks whether the password is shown as clear text; the icon click reads it to choose the
	 * next input type and icon, so it must change together with them.
	 */
	private boolean isShow=false;//密码显示隐藏；
	private EditText et;
	/**
	 * The one external watcher fed by the internal TextWatcher; null means events are not passed
	 * on.
	 */
	private TextWatcher mWatcher;
	private ImageView iv;//密码显示图标
	/**
	 * Kept apart from the EditText's own hint because the focus listener blanks that hint while
	 * focused and restores it from this field.
	 */
	private CharSequence hint;//输入框的提示语
	private TextView tv;
	private Resources res=getResources();
	/**
	 * Fed to the LengthFilter once in the constructor, so changing it afterwards has no effect on
	 * input.
	 */
	private int textLenght;//Edittext的输入的长度

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PassWordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The attributes are EditTextWithClearBtn's. With null attrs (one-argument constructor),
		// every read falls back to its default.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.EditTextWithClearBtn);
		
		// 获取XML中定义好的属性
		CharSequence textLeft = ta.getText(R.styleable.EditTextWithClearBtn_leftText);
		CharSequence text = ta.getText(R.styleable.EditTextWithClearBtn_text);
		hint = ta.getText(R.styleable.EditTextWithClearBtn_hint);
		// Without a textSize attribute, 17sp is converted to pixels with the display metrics, e.g.
		// 51px at a scaled density of 3; both views then apply it as COMPLEX_UNIT_PX, so it is not
		// scaled a second time.
		float textSize = ta.getDimension(R.styleable.EditTextWithClearBtn_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, res.getDisplayMetrics()));//默认大小是17sp
		textLenght=ta.getInt(R.styleable.EditTextWithClearBtn_maxLength, 11);//默认长度是11位
		
		// ---------------创建左边的TextView--------------------------------//
		tv=new TextView(context);
		tv.setPadding(30,0,0,0);
		LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvlayoutParams.setMargins(0, 0, 0, -5);
		tv.setLayoutParams(tvlayoutParams);
		tv.setText(textLeft);
		tv.setTextColor(res.getColor(R.color.black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
		this.addView(tv);
		
		// ---------------创建EditText--------------------------------//
		et = new EditText(context);
		// Weight 1 lets the EditText take the width left over after the label and the icon.
		LinearLayout.LayoutParams etlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
		etlayoutParams.setMargins(40, 0, 0, -5);
		et.setLayoutParams(etlayoutParams);
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//设置字体大小
		et.setBackgroundColor(res.getColor(R.color.transparent));//设置透明背景
		et.setTextColor(res.getColor(R.color.black));
		// The filter truncates input beyond textLenght characters, e.g. with the default 11 a
		// twelfth typed character is dropped.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				textLenght) });// 设置输入的长度不超过textLenght
		/**
		 * 单行输入，默认以密码形式隐藏内容
		 */
		et.setSingleLine(true);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The initial text is set before the TextWatcher is attached and before iv exists, so it
		// runs none of the icon logic; the icon stays hidden until the next edit or focus change.
		et.setText(text);//设置输入框的内容
		et.setHint(hint);//设置EditText的提示语
		et.setHintTextColor(res.getColor(R.color.txt_gray));
		Log.i("INFO",String.valueOf(hint));
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					et.setHint("");
				}else{
					et.setHint(hint);
				}
				String value=et.getText().toString();
				// On gaining focus the icon appears only if text is present; losing focus always
				// hides it.
				if (hasFocus&&null!=value&&value.length()>0) {//有焦点，并且当前输入的内容大于0
					iv.setVisibility(VISIBLE);
				}else{
					iv.setVisibility(GONE);
				}
					
			}
		});
		// EditText的监听具体内容
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text shows the icon, even without focus, and the cursor is moved
				// to the end after every change, so an edit in the middle still leaves the cursor
				// at the end.
				if (s != null && s.toString().length() > 0) {
					iv.setVisibility(VISIBLE);
					et.setSelection(s.toString().length());//光标跟随输入的内容后面
				} else {
					iv.setVisibility(GONE);
				}

				// Each callback reaches the external watcher only after the icon handling above
				// has run.
				if (mWatcher != null)
					mWatcher.onTextChanged(s, start, before, count);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				if (mWatcher != null)
					mWatcher.beforeTextChanged(s, start, count, after);
			}

			public void afterTextChanged(Editable s) {

				if (mWatcher != null)
					mWatcher.afterTextChanged(s);
			}

		});
		this.addView(et);

		//-----------------------------密码显示图标--------------------------------------------//
		//创建密码显示/隐藏按钮的图片
		iv = new ImageView(context);
		iv.setPadding(0, 15, 25, 5);
		iv.setImageResource(R.drawable.show_pw_normal);
		
		iv.setVisibility(GONE);// 默认设置不可见
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置上下居中
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, 0, 0, -5);
		iv.setLayoutParams(layoutParams);

		// 注册一个单击的监听事件，切换密码的显示与隐藏
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (iv.getVisibility() == View.VISIBLE) {
					// Dropping the password variation shows the text in clear and adding it back
					// hides it again, with the icon image and isShow switched in step.
					if (!isShow) {
						//密码显示
						et.setInputType(InputType.TYPE_CLASS_TEXT);
						iv.setImageResource(R.drawable.show_pw_press);
						isShow= true;
					} else {
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						iv.setImageResource(R.drawable.show_pw_normal);
						isShow=false;
					}
				}
			}
		});
		this.addView(iv);
		// Recycled only after every attribute value has been read and applied.
		ta.recycle();
	}

	/**
	 * 读取左侧的TextView的值
	 * 
	 * @return
	 */
	public CharSequence getLeftText() {
		return tv.getText();
	}

	/**
	 * 设置左侧的TextView的值
	 * 
	 * @param mText
	 */
	public void setLeftText(CharSequence mText) {
		tv.setText(mText);
	}

	/**
	 * 获得EditText里面的值
	 * 
	 * @return
	 */
	public CharSequence getText() {
		return et.getText();
	}

	/**
	 * 设置输入框里的值
	 * 
	 * @param mText
	 */
	public void setText(CharSequence mText) {
		et.setText(mText);
	}
	/**
	 * 读取提示语的内容
	 * @return
	 */
	public CharSequence getHint(){
		// Returns the stored hint, not the EditText's current hint, which is empty while the field
		// has focus.
		return hint;
	}
	/**
	 * 设置提示语的内容
	 * @param mText
	 */
	public void setHint(CharSequence mText){
		// Storing the new value makes the focus listener restore it on blur instead of the old
		// hint.
		hint=mText;
		et.setHint(hint);
	}
	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public PassWordEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public PassWordEditText(Context context) {
		this(context, null);
	}

	/**
	 * 给EditText添加InputFilter
	 * 
	 * @param filters
	 */
	public void setFilters(InputFilter[] filters) {
		// Replaces the EditText's whole filter list, including the length filter set in the
		// constructor, unless the caller passes one again.
		et.setFilters(filters);
	}

	/**
	 * EditText添加文本改变的监听
	 * 
	 * @param watcher
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		// Holds just one watcher: a later call replaces the earlier one, and passing null stops
		// forwarding.
		this.mWatcher = watcher;
	}
}
