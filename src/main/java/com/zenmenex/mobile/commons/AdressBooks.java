package com.zenmenex.mobile.commons;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * 类 <code>AdressBooks</code> 通讯录
 */
public class AdressBooks {

	/**
	 * 读取联系人的姓名和电话
	 *
	 * @param contactId 联系人id
	 * @return 第0项是姓名,第1项是电话,找不到的为null
	 */
	public static String[] getPhoneAndName(String contactId, Context context) {
		String[] result = new String[2];
		Cursor contact = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {ContactsContract.Contacts.DISPLAY_NAME},
				ContactsContract.Contacts._ID + " = ?", new String[] {contactId}, null);
		if (contact != null) {
			if (contact.moveToFirst()) {
				result[0] = contact.getString(0);
			}
			contact.close();
		}
		Cursor phone = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {contactId},
				null);
		if (phone != null) {
			if (phone.moveToFirst()) {
				result[1] = phone.getString(0);
			}
			phone.close();
		}
		return result;
	}
}
