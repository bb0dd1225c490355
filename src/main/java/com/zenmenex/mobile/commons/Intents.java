/*
 * Builds Android intents for moving between activities, placing calls, picking a contact and
 * opening a messaging app with prefilled text, and holds shared int codes and string keys. Each
 * factory returns a new Intent for the caller to start; only startActivityAndFinished starts one
 * itself and then closes the calling activity. The class cannot be instantiated.
 */
package com.zenmenex.mobile.commons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

public final  class Intents {
	private Intents(){
		// Throwing here also stops creation through reflection, not only through ordinary code.
		throw new IllegalArgumentException("Util clas no instance");
	}	
	/**
	 * The ten int codes take the values 1 to 10 with no repeats, so any two can be told apart when
	 * compared.
	 */
	public final  static int INTENT_RESULT_AIRPORT_CODE   =1;
	public final  static int INTENT_RESULT_PLAIN_CODE     =2;
	public final  static int INTENT_RESULT_ADRESS_CODE    =3;
	public final  static int LOCATION_DOW_RESULT_ADRESS_CODE =4;
	public final  static int LOCATION_UP_RESULT_ADRESS_CODE =5;
	public final  static int CAR_TYPE_RESULT_ADRESS_CODE =6;
	public final  static int PAY_TYPE_RESULT_ADRESS_CODE =7;
	public final  static int PAY_TYPE_RESULT_AMOUNT_CODE =8;
	public final  static int ALIPAY_TYPE_RESULT_CODE =9;
	public final  static int ORDER_TYPE_RESULT_CODE =10;
	/**
	 * The string constants are all distinct, including near pairs such as "location_point" and
	 * "location_point_des", so one never collides with another when used as a key.
	 */
	public final  static String SERVICE_TYPE_PREFIX="service";	
	public final  static String AIRORT_TYPE_PREFIX="airport";
	public final  static String PLAIN_TYPE_PREFIX="plain";
	public final  static String ALIPAY_TYPE_PREFIX="alipay";
	public final  static String ORDER_INFO_PREFIX="order";
	public final  static String ALIPAY_TYPE_STATE_PREFIX="alipay_state";
	public final  static String TIME_TYPE_PREFIX="time";
	public final  static String PAY_TYPE_PREFIX="account_pay";
	public final  static String TIME_FORMAT_TYPE_PREFIX="format";
	public final  static String UPDATE_FORMAT_TYPE_PREFIX="update";
	public final  static String LOCAYION_POINT_TYPE_PREFIX="location_point";
	public final  static String PAY_TYPE_PREFIX_AMOUNT="amount";
	public final  static String LOCAYION_POINT_DES_TYPE_PREFIX="location_point_des";
	public final  static String LOCAYION_DOW_TYPE_PREFIX="location_dow";
	public final  static String LOCAYION_UP_TYPE_PREFIX="location_up";
	public final  static String CAR_TYPE_PREFIX="car";
	
	/**   
	 *	创建intent
	 * @param  current 当前状态并且操作该状态
	 * @param  target  目标状态，打开目标状态的activity
	 */
	public static Intent createIntent(Activity current,Class<?> target){
		return new Intent(current,target);
	}
	
	/**   
	 *	创建intent
	 */
	public static Intent createIntent(){
		return new Intent();
	}
	
	/**   
	 *	ActivityIntent 跳转
	 * @param  current 当前状态并且操作该状态
	 * @param  target  目标状态，打开目标状态的activity
	 */	
    public static void startActivityAndFinished(Activity current, Class<?> target) {
          Intent intent = createIntent(current, target);
          // finish() runs after startActivity, so the target opens and the current activity leaves
          // the back stack; pressing Back then skips it.
          current.startActivity(intent);
          current.finish();
      }
	/**   
	 *	打电话
	 * @param  phoneNumber 需要打电话的电话号码
	 */	    
    public static Intent createPhoneCall(String phoneNumber){
	    // ACTION_CALL dials at once with no confirm screen, which on Android needs the CALL_PHONE
	    // permission; the number goes into a tel: URI, so "10086" becomes "tel:10086".
	    Intent intent = new Intent(Intent.ACTION_CALL);
	    intent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
        return intent;	  
    }
	/**   
	 *	获取通讯录
	 */	
	public static Intent createAdressBook(){
		   Intent intent = new Intent();
           // ACTION_PICK over the contacts URI lets the user choose one contact, and the chosen
           // contact's URI comes back only when the intent is started for a result.
           intent.setAction(Intent.ACTION_PICK);
           intent.setData(ContactsContract.Contacts.CONTENT_URI);
        return  intent;	
	}	
	
	public static Intent send(String message){
               Intent sendIntent = new Intent(Intent.ACTION_VIEW);   
               //增加一个键名为“sms_body”的键/值对 ，该键值对为发送的信息内容         
               sendIntent.putExtra("sms_body",message);   
               //设置短信息应用的内容 与类型         
               sendIntent.setType("vnd.android-dir/mms-sms");   
               return sendIntent;
	}
	
}
