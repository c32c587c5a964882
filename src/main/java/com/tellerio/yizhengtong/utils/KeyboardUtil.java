package com.tellerio.yizhengtong.utils;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.view.View;
import android.widget.EditText;

import com.tellerio.yizhengtong.R;

import java.util.List;

/**
 * Drives the activity's R.id.keyboard_view with the digit keypad of res/xml/symbols.xml and types
 * into a row of six one-digit boxes. The seventh box of setListEditText always holds the six boxes
 * joined, and is written after them, so its TextWatcher sees the sixth box already filled.
 */
public class KeyboardUtil {
    private static final int DIGIT_COUNT = 6;

    private KeyboardView keyboardView;
    private List<EditText> editTexts;

    public KeyboardUtil(Activity activity) {
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(activity, R.xml.symbols));
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setOnKeyboardActionListener(listener);
    }

    /**
     * The first six fields take one digit each, the seventh the whole code.
     */
    public void setListEditText(List<EditText> list) {
        editTexts = list;
    }

    private OnKeyboardActionListener listener = new OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (editTexts == null || editTexts.size() <= DIGIT_COUNT) {
                return;
            }
            boolean changed = false;
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                for (int i = DIGIT_COUNT - 1; i >= 0 && !changed; i--) {
                    if (editTexts.get(i).getText().length() > 0) {
                        editTexts.get(i).setText("");
                        changed = true;
                    }
                }
            } else if (primaryCode >= '0' && primaryCode <= '9') {
                for (int i = 0; i < DIGIT_COUNT && !changed; i++) {
                    if (editTexts.get(i).getText().length() == 0) {
                        editTexts.get(i).setText(String.valueOf((char) primaryCode));
                        changed = true;
                    }
                }
            }
            if (!changed) {
                // another key, a digit with all six boxes full, or delete with all empty
                return;
            }
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < DIGIT_COUNT; i++) {
                code.append(editTexts.get(i).getText());
            }
            editTexts.get(DIGIT_COUNT).setText(code.toString());
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
