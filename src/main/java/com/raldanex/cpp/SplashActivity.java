package com.raldanex.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import dotsstudiolaus.pianomusic.tiles.edm.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    private String Tag="sp";
    /**
     * Bound to the creating thread's looper, so the activity starts on the UI thread even though
     * the Timer fires elsewhere.
     */
    Handler mDelayInitHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new
                    Intent(SplashActivity.this, AppActivity.class);

            startActivity(intent);
            overridePendingTransition(R.anim.null_anim,R.anim.null_anim);//无动画
            SplashActivity.this.finish();
        }
    };
    /**
     * Static, so it lasts for the process; later launches skip the delay.
     */
    private static boolean mIsAppStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mIsAppStarted) {
            startActivity(new Intent(this, AppActivity.class));
            overridePendingTransition(R.anim.null_anim, R.anim.null_anim);//无动画
            finish();
        }
        else{
            mIsAppStarted = true;
            // The task runs on the Timer's own thread after 300 ms, posts to the handler and ends
            // that thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mDelayInitHandler.sendEmptyMessage(0);
                    timer.cancel();
                }
            }, 300);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
