/*
 * Checks text for blankness, digits and an 11-digit mobile number pattern, and converts text to a
 * long or to a bare phone number. isPhone first strips the number with toPhone and checks it is
 * all digits, then matches the prefix pattern.
 */
package com.zenmenex.mobile.commons;

import android.text.Editable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Strings {
	private Strings(){}
	public static final String EMPTY_STRING="";
	
	public static boolean isBlank(Editable editable){
	    // Null, empty or space-only text counts as blank, so "   " gives true.
	    return editable==null
				||EMPTY_STRING.equalsIgnoreCase(editable.toString())
				||editable.toString().trim().replace(" ", "").isEmpty();
	}
	public static boolean isBlank(String text){
	    // Unlike the Editable form, only null and "" are blank here, so "   " gives false.
	    return text==null
                ||EMPTY_STRING.equalsIgnoreCase(text);
	}
	
	public static long toLong(String text){
		long value = 0;
	      try {
	      // Null, empty or non-numeric text yields 0, so a real 0 and a parse failure look the
	      // same.
	      value = Long.parseLong(text);
	      } catch(Exception e) { // NumberFormatException
	         value = 0;
	    }			
		return value;
	}
	
	public static boolean isNumber(Editable editable){
		boolean matches=false;
		 if(!Strings.isBlank(editable)){
		   // Only one or more ASCII digits match, so "007" is true and "-5" or "1.5" is false.
		   String expr ="[0-9]+";
		   Pattern pattern = Pattern.compile(expr);
		   Matcher matcher = pattern.matcher(editable.toString());
		    matches = matcher.matches();
		   }
		 return matches;
	}
	
	
	public static boolean isNumber(String text){
		boolean matches=false;
		 if(!Strings.isBlank(text)){
		   String expr ="[0-9]+";
		   Pattern pattern = Pattern.compile(expr);
		   Matcher matcher = pattern.matcher(text);
		    matches = matcher.matches();
		   }
		 return matches;
	}
	
	public static String toPhone(String phoneNum){
		final Pattern countryCode = Pattern.compile("^86");
		// Removes spaces, "+" and parentheses, then a leading "86" (the country code). For example,
		// "+86 138 0013 8000" becomes "13800138000" and "138 8600 8123" keeps its "86". Null input
		// throws.
		return countryCode.matcher(phoneNum.replace("\\s", "").replace(" ", "").replace("+", "").replace(")", "").replace("(", "")).replaceFirst("");
	}
	public static boolean isPhone(Editable editable){
		boolean matches=false;
		if(!Strings.isBlank(editable)){
		if(isNumber(toPhone(editable.toString()))){
		// Eleven digits in all: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5 to
		// 9, then eight more; "15912345678" matches, "15412345678" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher m = p.matcher(editable.toString());  
		matches = m.matches();  
		}
		}
		return matches;
	}
	public static boolean isPhone(String text){
		boolean matches=false;
		if(!Strings.isBlank(text)){
		if(isNumber(toPhone(text))){
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher m = p.matcher(text);  
		matches = m.matches();  
		}
		}
		return matches;
	}
	
}
