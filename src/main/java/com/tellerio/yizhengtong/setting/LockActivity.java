/*
 * Unlock screen: the OK button compares the typed text with the key saved under BaseData.LOCK_KEY.
 * On a match it opens MainActivity and finishes itself; otherwise it shows an error toast.
 */
package com.tellerio.yizhengtong.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.data.BaseData;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.main.MainActivity;

/**
 * 锁界面：输入的密码与保存的锁密码一致时进入首页
 */
public class LockActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_layout);
		final EditText lockCode = (EditText) findViewById(R.id.lock_code);
		findViewById(R.id.lock_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on every click, so a key saved after this screen opened is still used; with
				// no key stored the value is null and equals never matches, so no input unlocks.
				String lockKey = getSharedPreferences(BaseData.LOCK, MODE_PRIVATE).getString(BaseData.LOCK_KEY, null);
				if (lockCode.getText().toString().equals(lockKey)) {
					startActivity(new Intent(LockActivity.this, MainActivity.class));
					finish();
				} else {
					Toast.makeText(LockActivity.this, "密码错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
