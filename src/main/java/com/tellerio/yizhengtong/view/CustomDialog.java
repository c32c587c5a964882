/*
 * Top-anchored dialog with a title, subtitle, content and two buttons. Their texts are set through
 * the setters and copied into the layout once, when onCreate runs init. The setters therefore take
 * effect only if called before the dialog is first created; later calls change the fields but not
 * the shown views. Button presses go to a ClickListenerInterface, which must be set before any
 * click because onClick calls it without a null check.
 */
package com.tellerio.yizhengtong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

/**
 * 自定义显示对话框
 */
public class CustomDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private Button confirmBtn,cancelBtn;
    private String title,subTitle,content,confirmButtonText,cacelButtonText;
    private TextView tvTitle,tvSubTile,tvContent;

    public CustomDialog(Context context){
        this(context,0);
    }

    public CustomDialog(Context context, int themeResId){
        // The themeResId argument is not used; R.style.CustomDialog is applied in every case.
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    /**
     * This overloads, rather than overrides, Dialog.setTitle(CharSequence). A String argument
     * therefore lands here and fills the title TextView in the layout instead of the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    public void setTitle(int title) {
        this.title = context.getString(title);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    public void setSubTitle(int subTitle) {
        this.subTitle = context.getString(subTitle);
    }

    public void setContent(String content) {
        this.content = content;
    }
    public void setContent(int content) {
        this.content = context.getString(content);
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }
    public void setConfirmButtonText(int confirmButtonText) {
        this.confirmButtonText = context.getString(confirmButtonText);
    }

    public void setCacelButtonText(String cacelButtonText) {
        this.cacelButtonText = cacelButtonText;
    }
    public void setCacelButtonText(int cacelButtonText) {
        this.cacelButtonText = context.getString(cacelButtonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Public, but each call inflates a fresh layout and replaces the content view. Fields that
     * were never set reach setText as null, which TextView shows as empty.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        setContentView(view);

        tvTitle = (TextView) view.findViewById(R.id.title);
        tvSubTile = (TextView) view.findViewById(R.id.subtitle);
        tvContent = (TextView) view.findViewById(R.id.content);

        confirmBtn = (Button) view.findViewById(R.id.confirm);
        cancelBtn = (Button) view.findViewById(R.id.cancel);

        tvTitle.setText(title);
        tvSubTile.setText(subTitle);
        tvContent.setText(content);

        confirmBtn.setText(confirmButtonText);
        cancelBtn.setText(cacelButtonText);

        confirmBtn.setOnClickListener(new clickListener());
        cancelBtn.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP gravity, lp.y is a distance down from the top edge. On a 1920-pixel-high screen
        // the dialog sits 320 pixels down, centred horizontally because x is 0.
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;
        // Wrap content lets the layout's own size decide the dialog size; screenWidth is only
        // logged.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = screenHeight/6;

        Log.d("AppDebug" , "screenWidth = " +screenWidth);
        Log.d("AppDebug" , "screenHeight = " +screenHeight);

        Log.d("AppDebug" , "lp.x = " +lp.x);
        Log.d("AppDebug" , "lp.y = " +lp.y);

        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // As in the other dialog, neither button dismisses the dialog here.
            switch (id) {
                case R.id.confirm:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.cancel:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }

    public interface ClickListenerInterface {

        void doConfirm();
        void doCancel();
    }
}
