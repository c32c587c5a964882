/*
 * Centred two-button dialog that passes presses of the save and clear buttons to a caller-supplied
 * ClickListenerInterface. The layout and window size are set in onCreate. setClicklistener must be
 * called before either button is pressed, since onClick calls the listener without a null check.
 */
package com.tellerio.yizhengtong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tellerio.yizhengtong.R;

/**
 * 清除个人信息对话框
 */
public class ClearInfoDialog extends Dialog {
    private Context context;
    private ClickListenerInterface clickListenerInterface;

    public ClearInfoDialog(Context context){
        this(context,0);
    }

    public ClearInfoDialog(Context context, int themeResId){
        // The themeResId argument is not passed on; R.style.CircleDialog is used every time.
        super(context, R.style.CircleDialog);
        this.context = context;
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.clear_info_dialog, null);
        // setContentView must run first so that findViewById below can find the buttons.
        setContentView(view);

        Button save = (Button)findViewById(R.id.save_info);
        Button clear = (Button)findViewById(R.id.clear_info);

        save.setOnClickListener(new clickListener());
        clear.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Worked for a 1080x1920 display: screenWidth is 720 and screenHeight is 1152. That gives
        // a height of 345, a width of 591, an x offset of (720-591)/10 = 12 and a y offset of
        // (1152-345)/35 = 23 pixels from the centred position.
        int screenWidth = 2*(d.widthPixels)/3;
        int screenHeight = 3*(d.heightPixels)/5;
        lp.height = (int) (screenHeight*0.3);
        lp.width = (int) (screenWidth*0.8222);
        lp.x = (screenWidth - lp.width)/10;
        lp.y = ((screenHeight - lp.height)/35);
        dialogWindow.setAttributes(lp);
    }

    private class clickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Neither case dismisses the dialog; that is left to the callbacks.
            switch (v.getId()) {
                case R.id.save_info:
                    clickListenerInterface.doSave();
                    break;
                case R.id.clear_info:
                    clickListenerInterface.doClear();
                    break;
            }
        }
    }

    public interface ClickListenerInterface {

        void doSave();
        void doClear();
    }
}
