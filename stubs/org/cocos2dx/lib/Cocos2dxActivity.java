/*
 * Stand-in for the cocos2d-x engine's activity (the engine itself is not rebuilt here). It keeps
 * only what the game's Java side uses: the virtual-button setting, the game frame mFrameLayout
 * made the content view, and runOnGLThread, whose runnables run in order on the main looper, which
 * stands for the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;
    private boolean mEnableVirtualButton = true;
    private final Handler mGLThreadHandler = new Handler(Looper.getMainLooper());

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Cocos2dxActivity", "onCreate: virtual button enabled " + mEnableVirtualButton);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /**
     * Runs on the main looper here; the engine's queues the runnable on its GL surface view's
     * render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        mGLThreadHandler.post(runnable);
    }
}
