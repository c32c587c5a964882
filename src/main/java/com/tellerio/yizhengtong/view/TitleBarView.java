/*
 * Title bar that inflates a layout with a back button, a title text and a right button into itself
 * and exposes those views through getters. The view itself listens to both buttons, and onClick
 * routes each click by view id to the ClickCallback given to setClickCallback. That callback has
 * to be set before either button is clicked. The remaining setters change the title, the right
 * button's text and background colour, and whether either button is visible.
 */
package com.tellerio.yizhengtong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

/**
 * desc  : 通用标题(ActionBar)
 */

public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout relative;
    private Button backBtn;
    private TextView titleTv;
    private Button rightBtn;
    private ClickCallback callback;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attachToRoot true adds the layout's views as children, so the returned
        // view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.base_titlt_bar, this, true);

        relative = (RelativeLayout) findViewById(R.id.title_bar_parent);
        backBtn = (Button) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) view.findViewById(R.id.title);
        rightBtn = (Button) view.findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(this);
    }
    public RelativeLayout getRelative(){
        return relative;
    }
    public Button getBackBtn() {
        return backBtn;
    }

    public TextView getTitleView() {
        return titleTv;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * titleId is a string resource id resolved through the context.
     */
    public void setTitle(int titleId) {
        titleTv.setText(getContext().getText(titleId));
    }

    /**
     * rightStr here is a string resource id, not the text itself.
     */
    public void setRightText(int rightStr) {
        rightBtn.setText(getContext().getText(rightStr));
    }

    public void setRightText(String rightStr) {
        Log.d("TitleBarView","--->" + rightStr);
        rightBtn.setText(rightStr);
    }

    //设置按钮的可见性
    public void setRightVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden button frees its space in the layout.
        rightBtn.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setRightBtnBg(int color){
        rightBtn.setBackgroundColor(color);
    }

    //设置左边按钮的可见性
    public void setLeftVisible(boolean isVisible) {
        backBtn.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setClickCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                callback.onBackClick();
                break;
            case R.id.right_btn:
                callback.onRightClick();
                break;
        }
    }

    public interface ClickCallback {
        void onBackClick();

        void onRightClick();
    }
}
