/*
 * Lets the user edit a preset message and post it to one of two weibo services, chosen by the
 * intent's "share_type" extra (1, also the default, or 2). A text watcher keeps mContent and the
 * remaining-character label in step with the edit box. share() checks the 140-character limit,
 * then hands the text to QQWeiboShare or to shareToSinaWeibo and closes the screen.
 */
package com.zenmenex.mobile.ui.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmenex.mobile.AppConfig;
import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.commons.share.AccessInfo;
import com.zenmenex.mobile.commons.share.QQWeiboShare;
import com.zenmenex.mobile.commons.share.SinaWeiboShare;

/**
 * 微博分享
 */
public class ShareActivity extends BaseActivity {

	/**
	 * Character limit for a post; getLeftTextNum and share() both measure against it.
	 */
	private final static int MAX_CONTENT_SIZE = 140;
	private EditText mShareContent;
	/**
	 * Current post text, refreshed by the text watcher on every edit and read by share() and
	 * getLeftTextNum.
	 */
	String mContent;
	/**
	 * Set only on the type 1 path of share(), so onActivityResult forwards results only after that
	 * path has run.
	 */
	QQWeiboShare mQQWeiboShare;
	private TextView mLeft;
	private ImageView mLogo;
	private TextView mShareName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo);
		onViewCreate();
	}

	private void onViewCreate() {
		mShareContent = (EditText) findViewById(R.id.et_content);
		mLeft = (TextView) findViewById(R.id.tv_text_left);
		mLogo = (ImageView)findViewById(R.id.share_logo);
		mShareName = (TextView)findViewById(R.id.share_name);
		// 默认分享内容
		mContent = "自从用了@AA用车网 ，麻麻再也不用担心我的出行了！你还不知道？我和我的小伙伴们都惊呆了！快来感受下：http://t.cn/zHDU9ta";
		mShareContent.setText(mContent);
		// Puts the cursor after the preset text so typing appends to it.
		mShareContent.setSelection(mContent.length());
		mLeft.setText("还可以输入:" + getLeftTextNum() + "个字");
		onSetShare();
		addListeners();
	}

	private void addListeners() {
		mShareContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole box rather than the watcher arguments, so the counter is correct
				// after any insert or delete.
				mContent = mShareContent.getText().toString();
				mLeft.setText("还可以输入:" + getLeftTextNum() + "个字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void onSetShare(){
		// An absent extra counts as type 1; any value other than 1 or 2 leaves the name and logo
		// as laid out.
		int type = getIntent().getIntExtra("share_type", 1);
		switch (type) {
		case 1:
			mShareName.setText("腾讯微博");
			mLogo.setImageResource(R.drawable.logo_tencentweibo);
			break;
		case 2:
			mShareName.setText("新浪微博");
			mLogo.setImageResource(R.drawable.logo_sinaweibo);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the authorization result to the QQWeiboShare object created in share(), then
		// closes this screen.
		if (mQQWeiboShare != null) {
			mQQWeiboShare.onAuthorizeWebViewReturn(requestCode, resultCode, data);
			finish();
		}

	}

	@Override
	public void titleBack(View v) {
		finish();
	}

	public void share(View v) {
		// Blank text, or text longer than 140 characters, shows the message and keeps the screen
		// open; for example, 150 characters give 140 - 150 = -10, which is below 0.
		if (Strings.isBlank(mContent) || MAX_CONTENT_SIZE - mContent.length() < 0) {
			app.mkMessage("分享的内容不能超过140个字");
		} else {
			// Read again here with the same default as onSetShare, so the target matches the name
			// and logo shown.
			int type = getIntent().getIntExtra("share_type", 1);
			switch (type) {
			case 1:
				mQQWeiboShare = new QQWeiboShare(this, mContent, "");
				mQQWeiboShare.send();
				break;
			case 2:
				shareToSinaWeibo(mContent, "");
				break;

			default:
				break;
			}
			finish();
		}
	}
	
	
	private void shareToSinaWeibo(final String shareMsg,final String imagePath) {
		final AppConfig cfgHelper = AppConfig.getAppConfig(this);
		final AccessInfo access = cfgHelper.getAccessInfo();
		
		// Creates the shared weibo object on first use, before either the posting or the
		// authorization branch uses it.
		if(SinaWeiboShare.isWeiboNull()){
			SinaWeiboShare.initWeibo();
		}
		
		// With saved access info the post goes out directly; the progress dialog is stored in a
		// static field of SinaWeiboShare and is created here on the UI thread before the worker
		// starts.
		if (access != null) {
			SinaWeiboShare.progressDialog =  new ProgressDialog(this);  
			SinaWeiboShare.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			SinaWeiboShare.progressDialog.setMessage(getString(R.string.sharing));  
			SinaWeiboShare.progressDialog.setCancelable(true);  
			SinaWeiboShare.progressDialog.show();
			new Thread(){
				public void run() {
					// The token is set first so that shareMessage on the worker thread runs with
					// the stored credentials.
					SinaWeiboShare.setAccessToken(access.getAccessToken(), access.getAccessSecret(),
							access.getExpiresIn());
					if(Strings.isBlank(imagePath)){
						SinaWeiboShare.shareMessage(ShareActivity.this, shareMsg);
					}else{
						SinaWeiboShare.shareMessage(ShareActivity.this, shareMsg,imagePath);
					}
					
				}
			}.start();
			
		} else {
			// With no saved access info, authorization starts and receives the message, so it can
			// be posted once access is granted.
			if(Strings.isBlank(imagePath)){
				SinaWeiboShare.authorize(this, shareMsg);
			}else{
				SinaWeiboShare.authorize(this, shareMsg,imagePath);
			}
		}
	}

	private int getLeftTextNum() {
		// Can be negative once the text passes 140 characters; the label then shows the negative
		// count.
		return MAX_CONTENT_SIZE - mContent.length();
	}

}
