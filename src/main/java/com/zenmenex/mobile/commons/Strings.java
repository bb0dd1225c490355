package com.zenmenex.mobile.commons;

import android.text.Editable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Strings {
	private Strings(){}
	public static final String EMPTY_STRING="";
	
	/**
	 * For Editable, whitespace-only text is blank. The String overload treats only null and "" as
	 * blank, so "  " is not blank.
	 */
	public static boolean isBlank(Editable editable){
	    return editable==null
				||EMPTY_STRING.equalsIgnoreCase(editable.toString())
				||editable.toString().trim().replace(" ", "").isEmpty();
	}
	public static boolean isBlank(String editable){
	    return editable==null
                ||EMPTY_STRING.equalsIgnoreCase(editable);
	}
	
	/**
	 * Any failure, including null, returns 0, so it cannot be told apart from the input "0".
	 */
	public static long toLong(String obj){
		long l = 0;
	      try {
	      l = Long.parseLong(obj);
	      } catch(Exception my_ex) { // NumberFormatException
	         l = 0;
	    }			
		return l;
	}
	
	public static boolean isNumber(Editable editable){
		boolean rs=false;
		 if(!Strings.isBlank(editable)){
		   // Digits only, with no sign or separators; "-1" and "1.5" give false.
		   String expr ="[0-9]+";
		   Pattern pattern = Pattern.compile(expr);
		   Matcher matcher = pattern.matcher(editable.toString());
		    rs = matcher.matches();
		   }
		 return rs;
	}
	
	
	public static boolean isNumber(String editable){
		boolean rs=false;
		 if(!Strings.isBlank(editable)){
		   String expr ="[0-9]+";
		   Pattern pattern = Pattern.compile(expr);
		   Matcher matcher = pattern.matcher(editable.toString());
		    rs = matcher.matches();
		   }
		 return rs;
	}
	
	public static String toPhone(String phoneNum){
		String phone = phoneNum;
		final Pattern COMPILE = Pattern.compile("^86");
		// Removes spaces, "+" and parentheses, then a leading "86" (the country code). For example,
		// "+86 138 0013 8000" becomes "13800138000" and "138 8600 8123" keeps its "86". Null input
		// throws.
		phone=COMPILE.matcher(phone.replace("\\s", "").replace(" ", "").replace("+", "").replace(")", "").replace("(", "")).replaceFirst("");
		return phone;
	}
	public static boolean isPhone(Editable editable){
		boolean z=false;
		if(!Strings.isBlank(editable)){
		String phone=editable.toString(); 
		if(isNumber(toPhone(phone))){
		// The pattern runs on the raw text, so only a bare 11-digit number matches, such as
		// 13800138000; "+86 13800138000" fails here.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher m = p.matcher(editable.toString());  
		z = m.matches();  
		}
		}
		return z;
	}
	public static boolean isPhone(String editable){
		boolean z=false;
		if(!Strings.isBlank(editable)){
		String phone=editable; 
		if(isNumber(toPhone(phone))){
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher m = p.matcher(editable);  
		z = m.matches();  
		}
		}
		return z;
	}
	
}
