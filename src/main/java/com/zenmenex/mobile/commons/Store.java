/*
 * Reads, clears and writes named private SharedPreferences files, passing every value as a string.
 * write stores each entry's toString through putString, and read returns all entries converted
 * with toString, so numbers and booleans come back as text.
 */
package com.zenmenex.mobile.commons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class  Store {
	private Store(){
		throw new IllegalArgumentException();
	}
	public static Map<String,String>  read(Context context,String name) {
		SharedPreferences share = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		Map<String,?>  data=share.getAll();
		Map<String,String> values=MoreCollections.newHashMap();
		if(data!=null){
			for(Map.Entry<String, ?> entry:data.entrySet()){
				values.put(entry.getKey(), entry.getValue().toString());
			}
		}
		return values;
	}
	public static void delete(Context context, String name) {
		SharedPreferences share = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		// commit saves to disk on the calling thread before returning.
		editor.commit();
	}
	public static void write(Context context, String name,Map<String,?> data){
		SharedPreferences share = context.getSharedPreferences(name,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		for(Map.Entry<String, ?> entry:data.entrySet()){
			editor.putString(entry.getKey(),entry.getValue().toString());
		}
		editor.commit();
	}
}
