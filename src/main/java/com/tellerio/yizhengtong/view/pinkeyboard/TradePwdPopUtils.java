/*
 * Builds a bottom popup PIN pad on each showPopWindow call, wires every key to onKey through its
 * view tag, and dims the activity window until the popup is dismissed. onKey edits the pwd buffer
 * and redraws the six dot boxes from its length. At six digits it clears the buffer, dismisses the
 * popup and passes the digits to the callback, if one is set. showPopWindow must run before any
 * key event, because onKey uses the popupWindow and dots it creates.
 */
package com.tellerio.yizhengtong.view.pinkeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

/**
 * A popup at the bottom of the screen for the six-digit device PIN: six boxes that show a dot per
 * typed digit, and a digit pad with delete and cancel. The sixth digit closes the popup and hands
 * the six digits to the CallBackTradePwd.
 */
public class TradePwdPopUtils {
    /**
     * Caps the buffer and sets how many dot boxes are looked up; dotIds must hold at least this
     * many ids or the lookup loop overruns it.
     */
    private static final int PWD_LENGTH = 6;
    /**
     * Any tag other than these two is appended to the buffer as typed text.
     */
    private static final String KEY_DELETE = "delete";
    private static final String KEY_CANCEL = "cancel";

    private CallBackTradePwd callBackTradePwd;
    private PopupWindow popupWindow;
    private TextView[] dots;
    /**
     * Outlives a single showing, so it is cleared both when the pad opens and when six digits are
     * taken.
     */
    private StringBuilder pwd = new StringBuilder();

    public void setCallBackTradePwd(CallBackTradePwd callBack) {
        this.callBackTradePwd = callBack;
    }

    public void showPopWindow(final Activity activity, Context context, View parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.trade_pwd_pop, null);
        // Drops digits left from an earlier showing that was cancelled or dismissed before
        // reaching six.
        pwd.setLength(0);
        int[] dotIds = {R.id.trade_pwd_dot1, R.id.trade_pwd_dot2, R.id.trade_pwd_dot3,
                R.id.trade_pwd_dot4, R.id.trade_pwd_dot5, R.id.trade_pwd_dot6};
        dots = new TextView[PWD_LENGTH];
        for (int i = 0; i < PWD_LENGTH; i++) {
            dots[i] = (TextView) view.findViewById(dotIds[i]);
        }
        // Each key's tag is its digit, "delete" or "cancel".
        int[] keyIds = {R.id.trade_key_0, R.id.trade_key_1, R.id.trade_key_2, R.id.trade_key_3,
                R.id.trade_key_4, R.id.trade_key_5, R.id.trade_key_6, R.id.trade_key_7,
                R.id.trade_key_8, R.id.trade_key_9, R.id.trade_key_del, R.id.trade_key_cancel};
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey((String) v.getTag());
            }
        };
        for (int id : keyIds) {
            view.findViewById(id).setOnClickListener(keyListener);
        }

        // Focusable, so the popup takes input. With a background set and outside touches enabled,
        // a touch outside it dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // Restores full opacity on every way out: cancel, the sixth digit, or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1f);
            }
        });
        setBackgroundAlpha(activity, 0.5f);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Trace: typing 1, 2, 3 and then delete leaves "12" and shows two dots. Delete on an empty
     * buffer changes nothing.
     */
    private void onKey(String key) {
        if (KEY_CANCEL.equals(key)) {
            popupWindow.dismiss();
            return;
        }
        if (KEY_DELETE.equals(key)) {
            if (pwd.length() > 0) {
                pwd.deleteCharAt(pwd.length() - 1);
            }
        } else if (pwd.length() < PWD_LENGTH) {
            pwd.append(key);
        }
        for (int i = 0; i < PWD_LENGTH; i++) {
            dots[i].setText(i < pwd.length() ? "●" : "");
        }
        // Copies and clears the buffer before dismissing, so the next showing starts empty and the
        // callback gets a fixed string.
        if (pwd.length() == PWD_LENGTH) {
            String code = pwd.toString();
            pwd.setLength(0);
            popupWindow.dismiss();
            if (callBackTradePwd != null) {
                callBackTradePwd.callBaceTradePwd(code);
            }
        }
    }

    /**
     * Dims the screen behind the popup while it shows.
     */
    private void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // An alpha below 1 on the window attributes dims the whole activity window behind the
        // popup.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface CallBackTradePwd {
        void callBaceTradePwd(String pwd);
    }
}
