/*
 * Entry screen for account actions offered to a visitor. Login, register and help each open their
 * own screen and close this one, and back, from the title bar or the hardware key, returns to the
 * main activity after ActivityManager finishes the tab chain it tracks.
 */
package com.zenmenex.mobile.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.ui.ZenmeNexMainActivity;
import com.zenmenex.mobile.ui.more.HelpWelcomeActivity;

public class AccountWelcomeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_welcome);
    }

    public void login(View view){
        Intents.startActivityAndFinished(this,LoginActivity.class);
    }

    public void register(View view){
        Intents.startActivityAndFinished(this, RegisterActivity.class);
    }

    public void help(View view){
        Intents.startActivityAndFinished(this,HelpWelcomeActivity.class);
    }

    @Override
    public void titleBack(View view) {
        Intent intent= Intents.createIntent(this, ZenmeNexMainActivity.class);
        ActivityManager.getInstance().finishedTabMain();
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press goes to titleBack, with a null view that titleBack never reads.
        // Every back event, repeats included, is reported as handled, so the default finish never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            titleBack(null);
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }



}
