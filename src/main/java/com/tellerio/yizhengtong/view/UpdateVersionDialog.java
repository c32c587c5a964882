/*
 * Dialog showing a title plus new and current version strings, with confirm and cancel buttons.
 * The constructor only stores the strings. The views are built in onCreate through initView, which
 * binds the text, sizes the window relative to the screen, and attaches listeners that route each
 * button by id to the ClickListenerInterface. That interface must be set with setClicklistener
 * before a button is clicked.
 */
package com.tellerio.yizhengtong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

public class UpdateVersionDialog extends Dialog {
    private Context context;
    private String title;
    private String newVersion;
    private String currentversion;
    private TextView dialogtitleView;
    private TextView newVersionView;
    private TextView currVersionView;
    /**
     * Public, but assigned only in initView, so both stay null until the dialog is first created.
     */
    public TextView oldText;
    public TextView newText;

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    public UpdateVersionDialog(Context context,  String title, String newVersion, String currentversion) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.title = title;
        this.currentversion = currentversion;
        this.newVersion = newVersion;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.update_version_dialog, null);
        setContentView(view);
        oldText = (TextView) findViewById(R.id.old_text);
        newText = (TextView) findViewById(R.id.new_text);
        dialogtitleView = (TextView) findViewById(R.id.update_title);
        newVersionView = (TextView) findViewById(R.id.update_new_version);
        currVersionView = (TextView) findViewById(R.id.update_current_version);
        Button continu = (Button) findViewById(R.id.todown);
        Button cancel = (Button) findViewById(R.id.canceldown);
        dialogtitleView.setText(title);
        newVersionView.setText(newVersion);
        currVersionView.setText(currentversion);
        // Both buttons get the same kind of listener, which tells them apart by view id.
        continu.setOnClickListener(new clickListener());
        cancel.setOnClickListener(new clickListener());

        Window dialog = getWindow();
        WindowManager.LayoutParams win = dialog.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;
        // The window takes 30% of the screen height and 82.22% of its width, with small offsets;
        // for a 1080x1920 screen, height is 576, width 887, x is (1080-887)/10 = 19 and y is
        // (1920-576)/35 = 38, with integer casts and division throughout.
        win.height = (int) (screenHeight * 0.3);
        win.width = (int) (screenWidth * 0.8222);
        win.x =  (screenWidth - win.width)/10;
        win.y = (screenHeight - win.height)/35;
        dialog.setAttributes(win);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.todown:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.canceldown:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }
}
