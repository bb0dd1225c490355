/*
 * Converts between JSON text and Java objects through one shared Gson instance, with helpers that
 * read JSON into lists and maps of fixed generic shapes and one that copies an org.json object
 * into a plain map. The typed helpers all go through fromJson, so they share its rule of returning
 * null when parsing fails.
 */
package com.zenmenex.mobile.commons;

import com.zenmenex.mobile.ui.order.MKOrder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Jsons {
	private Jsons(){
		throw new IllegalArgumentException("Util class no instance");
	}	
    /**
     * Gson instances hold no per-call state and are thread-safe, so a single static one serves
     * every call.
     */
    private final static Gson gson = new Gson();
    
    public static <T> T fromJson(String json,TypeToken<T> typeToken){
    	T data=null;
    	try {
    		// Any parse or type error is printed and swallowed, leaving data null, so callers must
    		// check the result for null.
    		data=gson.fromJson(json,typeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return data;
    }
    
	public static MKOrder mkOrder(String order) {
		// Unlike fromJson, errors here are not caught and reach the caller.
		return gson.fromJson(order, MKOrder.class);
	}
    public static Map<String, Object> formJson(JSONObject jsonObject) {
		Iterator<String> nameIter =jsonObject.keys();
		Map<String, Object> json=new HashMap<String, Object>();
		while (nameIter.hasNext()) {
			String key=nameIter.next();
			try {
				// A key whose get throws is left out of the map, so the result can hold fewer keys
				// than the source.
				json.put(key,jsonObject.get(key));
			} catch (JSONException e) {
			}
		}
		return json;
	}
    
    public static String toJson(Object object){
    	return gson.toJson(object);
    }
    public static List<String> transformArrayList(String json){
		return fromJson(json, new TypeToken<ArrayList<String>>() {}); 
    }  
    public static LinkedList<HashMap<String, Object>> transformLinkList(String json){
		return fromJson(json, new TypeToken<LinkedList<HashMap<String, Object>>>() {}); 
    }  
    public static Map<String, String> trsnsformMap(String json){
		return fromJson(json, new TypeToken<HashMap<String, String>>() {}); 
    } 
    public static HashMap<String, Object> trsnsformHashMap(String json){
		return fromJson(json, new TypeToken<HashMap<String, Object>>() {}); 
    } 
    public static LinkedHashMap<String, HashMap<String, Object>> trsnsformLinkHashMap(String json){
		return fromJson(json, new TypeToken<LinkedHashMap<String, HashMap<String, Object>>>() {}); 
    }


}
