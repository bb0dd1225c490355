/*
 * Finds the user's position after the phone is shaken and starts an on-call order from it. A shake
 * plays the two-image animation and a vibration, stops shake detection and starts the location
 * client. A fix from the registered listener is stored and posted to the handler, which stops the
 * client, opens BaseOrderActivity with that position as the pickup and closes this screen. Handler
 * tasks show a loading dialog if two seconds pass without a fix. A one-minute timeout reports
 * failure and re-arms shake detection. onDestroy cancels pending handler work and stops the
 * listener, the client and the dialog.
 */
package com.zenmenex.mobile.ui.journey;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.ui.order.BaseOrderActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.concurrent.TimeUnit;

public class ShakeActivity extends BaseActivity {
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	ShakeListener mShakeListener;
	Vibrator mVibrator;
	private LocationClient client;
	/**
	 * Set only by the location callback; null means no fix yet, which both the dialog check and
	 * the timeout test for.
	 */
	private GeoPoint location;
	private Dialog dialog;
	/**
	 * Latitude, then longitude, each followed by a comma. For example, 31.2 and 121.5 become
	 * "31.2,121.5,", which is sent as train_address.
	 */
	private String locationPoit;
	private String locationInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake);
		onViewCreate();
		onCreateListenter();
		// Created here but shown or dismissed only from handler messages that follow a shake, so
		// it always exists before they arrive.
		dialog=Dialogs.createLoadingDialog(this,"正在查询请稍候");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void onViewCreate() {
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		mShakeListener = new ShakeListener(this);
		client=app.crateLocationClient(this);
	}
	private void onCreateListenter(){
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startAnim(); // 开始 摇一摇手掌动画
				// Shake detection stays off while the search runs. Only the one-minute timeout
				// turns it back on, since a successful fix closes the screen.
				mShakeListener.stop();
				startVibrato(); // 开始震动
				// If there is still no fix after one minute, this reports failure, stops vibration
				// and accepts shakes again. The runnable is not cancelled when a fix arrives, but
				// it then finds location set and does nothing; onDestroy cancels it.
				handler.postDelayed(new Runnable() {
					public void run() {
						if(location==null){
							handler.sendEmptyMessage(LOCATION_ERROR);
							mVibrator.cancel();
							mShakeListener.start();
						}
						
					}
				}, TimeUnit.MINUTES.toMillis(1));
				// The handler shows the dialog only if there is still no fix, so a fix within two
				// seconds never flashes it.
				handler.postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(SHOW_DIALOG);
					}
				}, TimeUnit.SECONDS.toMillis(2));
				// Started only after both delayed tasks are queued.
				client.start();
			}
		});
		client.registerLocationListener(new BDLocationListener(){
			public void onReceiveLocation(BDLocation location) {
					// A null report is ignored; the search goes on until a real fix or the
					// timeout.
					if (location != null) {
						locationPoit=String.format("%s,%s,",location.getLatitude(),location.getLongitude());
						ShakeActivity.this.location = Constant.createGeoPoint(location.getLatitude(),location.getLongitude());
						locationInfo=location.getAddrStr();
						// The UI work runs on the handler, whose thread is the one that built the
						// activity, rather than inside this callback.
						handler.sendEmptyMessage(LOCATION_RECEIVE);
					}
				
			}
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for a fresh location each time the screen comes to the front.
		client.requestLocation();
	}

	/**
	 * 摇一摇手掌动画效果
	 */
	public void startAnim() {

		// Each image moves half its own height away over the first second, then back over the next
		// second because of the 1000 ms offset. Both end where they started after two seconds;
		// mImgUp moves up first and mImgDn down.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	/**
	 * 手机震动效果
	 */
	public void startVibrato() {
		// The pattern starts with an off time: wait 500 ms, buzz 200 ms, pause 500 ms, buzz 200
		// ms, 1.4 s in all. Repeat index -1 plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	public void shake_activity_back(View v) {
		finish();
	}
	/**
	 * Message codes for the handler; they only need to differ from one another.
	 */
	private final static int SHOW_DIALOG=1;
	private final static int LOCATION_RECEIVE=3;
	private static final int LOCATION_ERROR = 4;
	private final Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG:
				// Checked again here, so a fix that lands before the two-second mark keeps the
				// dialog hidden.
				if(location==null)
				dialog.show();
				break;
			case LOCATION_ERROR:app.mkMessage("抱歉\n未找到相关车辆信息\n请稍候在尝试");
					dialog.dismiss();
				break;
			case LOCATION_RECEIVE:
				// Stops the client so no more fixes arrive, then hands off. The order screen gets
				// sid 3, the on-call service, and the stored fix as location_up, and this screen
				// finishes.
				client.stop();
				dialog.dismiss();
				final Intent intent=Intents.createIntent(ShakeActivity.this,BaseOrderActivity.class);
				intent.putExtra("service",Jsons.toJson(MoreCollections.newHashMap
												("sid","3","name","随叫随到")));
				intent.putExtra("location_up",Jsons.toJson(MoreCollections.newHashMap
												("train_address",locationPoit,
												 "train_address_desc",locationInfo)));
				startActivity(intent);
				finish();
			break;
		}
			super.handleMessage(msg);
		}
	}; 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delayed tasks of a shake would restart the listener and show the dialog of a
		// screen that is gone.
		handler.removeCallbacksAndMessages(null);
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		// Stopped and cleared only if it was started; a client that never ran is left as it is.
		if(client!=null&&client.isStarted()){
			client.stop();
			client=null;
		}
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
