/*
 * Splash activity that decides where a launch goes. On the first start, marked by a missing flag
 * in the private "prefs" preferences, it opens GuideActivity and stores the flag as false. On
 * later starts it waits 1.5 seconds and opens MainActivity. Both paths finish the splash, so back
 * does not return to it.
 */
package com.tellerio.yizhengtong.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.tellerio.yizhengtong.R;

public class MainGuideActivity extends Activity {
    public static final String PREFS_NAME="prefs";
    public static final String FIRST_START="first";
    private boolean isFirst;
    private Intent intent;

    private SharedPreferences spn;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        firstStart();
    }

    /**
     * 判断是否是第一次启动
     */
    private void firstStart()
    {
        intent = new Intent();
        spn = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared app data counts as a first start.
        isFirst = spn.getBoolean(FIRST_START,true);
        SharedPreferences.Editor editor = spn.edit();
        if (isFirst)
        {
            intent.setClass(this,GuideActivity.class);
            startActivity(intent);
            editor.putBoolean(FIRST_START,false);
            // commit writes synchronously, so the flag is stored before the activity finishes.
            editor.commit();
            finish();
        }
        else
        {
            // 延时1.5秒后进入首页
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run() {
                    // not after the user has left the splash
                    if (!isFinishing()) {
                        goMainPage();
                    }
                }
            }, 1500);
        }
    }

    /**
     * 进入首页
     */
    private void goMainPage()
    {
        intent.setClass(this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
