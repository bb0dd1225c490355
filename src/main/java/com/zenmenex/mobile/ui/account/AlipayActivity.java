/*
 * Runs an Alipay payment for the order string passed in the "alipay" extra. If
 * MobileSecurePayHelper finds no secure-pay client, the order is opened as a page in the WebView,
 * and link loads and load progress show and hide a shared ProgressDialog through handler.
 * Otherwise MobileSecurePayer pays and posts its reply to the same handler as MESSAGE_APP_PAY,
 * where it is parsed and checked. The activity then finishes with result code 9 and an
 * "alipay_state" extra. mProgress must exist before doAlipay runs, so onCreate calls onViewCreate
 * first.
 */
package com.zenmenex.mobile.ui.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.alipay.BaseHelper;
import com.zenmenex.mobile.commons.alipay.MobileSecurePayHelper;
import com.zenmenex.mobile.commons.alipay.MobileSecurePayer;
import com.zenmenex.mobile.commons.alipay.ResultChecker;

public class AlipayActivity extends BaseActivity {

    /**
     * Message kinds for handler: show the loading dialog, hide it, and deliver the secure-pay
     * result.
     */
    private static final int MESSAGE_SHOW = 0;
    private static final int MESSAGE_HIDE = 1;
    private static final int MESSAGE_APP_PAY = 2;
    private WebView mWebView;
    /**
     * Shared loading dialog. doAlipay may replace it with the one from BaseHelper.showProgress,
     * and closeProgress and onDestroy dismiss whichever is current.
     */
    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_alipay);
        onViewCreate();
        doAlipay();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgress != null)
            mProgress.dismiss();
    }

    private void onViewCreate() {
        mWebView = (WebView) findViewById(R.id.alipay);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Every link the page follows goes through loadurl, so the dialog shows for each
        // navigation. Returning true stops the WebView from also loading the link on its own.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadurl(view, url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only a finished load hides the dialog; partial progress leaves it up.
                if (progress == 100) {
                    handler.sendEmptyMessage(MESSAGE_HIDE);
                }
                super.onProgressChanged(view, progress);
            }

        });

        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("数据载入中，请稍候！");

    }


    /**
     * Asks handler to show the loading dialog, then starts loading url. MESSAGE_HIDE comes later
     * from onProgressChanged when progress reaches 100.
     */
    public void loadurl(final WebView view, final String url) {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MESSAGE_SHOW);
                view.loadUrl(url);
            }
        }.start();
    }

    void doAlipay() {
        // Check to see if a MobileSecurePay is already installed.
        try {
            MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
            boolean isMobile_spExist = mspHelper.detectMobile_sp();
            // Without the client, the order page is loaded in the WebView and reload is flagged.
            // No activity result is set on this path.
            if (!isMobile_spExist) {
                loadurl(mWebView, getIntent().getStringExtra("alipay"));
                app.setReload(true);
                return;// 结束运行
            } else {
                String strOrderInfo = getIntent().getStringExtra("alipay");
                // start the pay.
                final MobileSecurePayer msp = new MobileSecurePayer();
                // When pay returns false, only a notice is shown and the activity stays open.
                boolean bRet = msp.pay(strOrderInfo, handler, MESSAGE_APP_PAY, this);
                if (bRet) {
                    // show the progress bar to indicate that we have started pay.
                    mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
                } else
                    app.mkMessage("支付正在执行请稍候");
            }
        } catch (Exception ex) {
            // Any exception while detecting the client or starting payment ends in a notice, and
            // the activity stays open.
            app.mkMessage(getResources().getString(R.string.remote_call_failed));
        }


    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MESSAGE_SHOW:
                        mProgress.show();
                        break;
                    case MESSAGE_HIDE:
                        mProgress.dismiss();
                        break;
                    case MESSAGE_APP_PAY:
                        try {
                            closeProgress();
                            String strRet = (String) msg.obj;
                            Intent intent = Intents.createIntent();
                            //检查支付结果
                            String tradeStatus = "resultStatus={";
                            // Trace: for "resultStatus={9000};memo={...}", indexOf gives 0, and
                            // adding the 14 characters of "resultStatus={" lands on the first
                            // digit. The substring up to "};memo=" is then "9000". If "};memo=" is
                            // missing, the end index is -1, substring throws and the catch below
                            // shows its notice.
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();

                            int imemoEnd = strRet.indexOf("};memo=");
                            tradeStatus = strRet.substring(imemoStart, imemoEnd);

                            ResultChecker resultChecker = new ResultChecker(strRet); //验签
                            int retVal = resultChecker.checkSign();

                            // A checkSign value of 1 wins over the status and gives state 1, even
                            // with "9000". Only status "9000" with any other checkSign value gives
                            // state 0; every other case gives 1.
                            if (retVal == 1) {
                                intent.putExtra("alipay_state", 1);
                            } else if ("9000".equals(tradeStatus)) {
                                intent.putExtra("alipay_state", 0);
                            }else {
                                intent.putExtra("alipay_state", 1);
                            }

                            // The caller receives result code 9 together with the alipay_state
                            // extra.
                            setResult(9 ,intent);
                            finish();
                            app.setReload(true);
                        } catch (Exception e) {
                            app.mkMessage("充值失败");
                        }
                        break;
                }


            }
            super.handleMessage(msg);
        }
    };

    void closeProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Back first steps back through the page history and closes the screen only when there is
     * none; back is always consumed. Other keys return false without reaching super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                // 返回网页的上一页面
                mWebView.goBack();
            } else {
                finish();
            }
            isHandle = true;
        }
        return isHandle;
    }

    @Override
    public void titleBack(View view) {
        app.setReload(true);
        finish();
    }
}
