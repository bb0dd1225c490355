/*
 * Confirmation screen for logging out. exitbutton0 finishes the tab and order chains tracked by
 * ActivityManager, clears the stored token and starts the main activity. exitbutton1, the back
 * key, or any touch that reaches the activity just close the screen and leave the session in
 * place.
 */
package com.zenmenex.mobile.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenmenex.mobile.ZenmeNexApplication;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;

public class LogoutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_logout);
    }

    /**
     * Any touch not consumed by a view closes the screen, so tapping outside the buttons cancels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    public void exitbutton0(View view) {
        Intent intent = Intents.createIntent(this, ZenmeNexMainActivity.class);
        ActivityManager.getInstance().finishedTabMain();
        ActivityManager.getInstance().finishedOrderChain();
        ((ZenmeNexApplication) getApplication()).setTokenString(null);
        startActivity(intent);
        this.finish();
    }
    public void exitbutton1(View view) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
