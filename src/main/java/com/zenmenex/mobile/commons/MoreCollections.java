/*
 * Static helpers that create lists and maps, convert map values to strings, and reorder keyed data
 * with a comparator. The list sort builds a key-indexed LinkedHashMap, hands it to the map sort,
 * and reads the rows back in key order; stringComparator supplies a numeric order for string keys.
 */
package com.zenmenex.mobile.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MoreCollections {
	private MoreCollections(){
		throw new IllegalArgumentException("Util class not create instance");
	}	
	public static boolean isBlank(List<?> data){
		// Null and empty lists both count as blank.
		return data==null||data.isEmpty();
	}
	/**   
	 *	无元素数组
	 */
	public static <T> List<T> newArrayList(){
		return new ArrayList<T>();
	}
	/**   
	 *	无元素链表
	 */	
	public static <T> List<T> newLinkList(){
		return new LinkedList<T>();
	}
	
	/**   
	 *	有元素数组
	 */	
	public static <T> List<T> newArrayList(T...elements){
		List<T> list=new ArrayList<T>();
		// Elements are added in argument order; calling with no arguments gives an empty list.
		Collections.addAll(list, elements);
		return list;
	}
	
	
	/**   
	 *	有元素数组
	 */	
	public static <T> List<T> newArrayList(Collection<T> elements){
		List<T> list=new ArrayList<T>();
		list.addAll(elements);
		return list;
	}
	
	/**   
	 *	无元素哈希表
	 */	
	public static <K, V> Map<K, V> newHashMap(){
		return new HashMap<K, V>();
	}
	
	/**   
	 *	带一个元素哈希表
	 */	
	public static <K, V> Map<K, V> newHashMap(K key, V value){
		Map<K, V> map=new HashMap<K, V>();
		map.put(key, value);
		return map;
	}
	
	
	/**   
	 *	带两个元素哈希表
	 */	
	public static <K, V> Map<K, V> newHashMap(K key1, V value1,K key2, V value2){
		Map<K, V> map=new HashMap<K, V>();
		// Later puts overwrite earlier ones, so passing the same key twice leaves one entry
		// holding the last value.
		map.put(key1, value1);
		map.put(key2, value2);
		return map;
	}
	
	/**   
	 *	带三个元素哈希表
	 */	
	public static <K, V> Map<K, V> newHashMap(K key1, V value1,K key2, V value2,K key3, V value3){
		Map<K, V> map=new HashMap<K, V>();
		map.put(key1, value1);
		map.put(key2, value2);
		map.put(key3, value3);
		return map;
	}
	
	/**   
	 *	无元素链接哈希表
	 */
	public static <K, V> Map<K, V> newLinkHashMap(){
		return new LinkedHashMap<K, V>();
	}
	
	/**   
	 *	带两个元素链接哈希表
	 */	
	public static <K, V> Map<K, V> newLinkHashMap(K key1, V value1,K key2, V value2){
		// Insertion order is kept, so iteration yields key1 before key2.
		Map<K, V> map=new LinkedHashMap<K, V>();
		map.put(key1, value1);
		map.put(key2, value2);
		return map;
	}
	
	/**   
	 *	带三个元素链接哈希表
	 */	
	public static <K, V> Map<K, V> newLinkHashMap(K key1, V value1,K key2, V value2,K key3, V value3){
		Map<K, V> map=new LinkedHashMap<K, V>();
		map.put(key1, value1);
		map.put(key2, value2);
		map.put(key3, value3);
		return map;
	}
	
	public static Map<String,String> transform(Map<String,Object> data){
		Map<String,String> map=MoreCollections.newHashMap();
		for(Map.Entry<String,Object> entry:data.entrySet()){
			// Each value is turned into text with toString, so a null value throws
			// NullPointerException.
			map.put(entry.getKey(), entry.getValue().toString());
		}
		return map;
	}
	

	
   public static <T,V> LinkedHashMap<T,HashMap<String, V>> sort(LinkedHashMap<T,HashMap<String, V>> data, Comparator<T> comparator){
	   // Keys are copied into a list because a map's key set cannot be sorted in place; the new
	   // LinkedHashMap then records them in the sorted order.
	   List<T> keys = new ArrayList<T>(data.keySet());
	   LinkedHashMap<T,HashMap<String, V>> sorted=new LinkedHashMap<T,HashMap<String, V>>();
	   Collections.sort(keys, comparator);
	   for (T key : keys) {
		    sorted.put(key, data.get(key));
		}
	   return sorted;
   }
   
   public static  List<Map<String, String>> sort(List<Map<String, String>> data,String key,Comparator<String> comparator){
	   List<Map<String, String>> rows= new LinkedList<Map<String, String>>();
	   LinkedHashMap<String,HashMap<String, String>> byKey=new LinkedHashMap<String,HashMap<String, String>>();
	   for(Map<String, String> map:data){
		   // Rows are indexed by their value under key, and rows sharing that value keep only the
		   // last one, so the result can be shorter than data; each row is copied into a new
		   // HashMap.
		   byKey.put(map.get(key), new HashMap<String, String>(map));
	   }
	   Set<Map.Entry<String, HashMap<String, String>>> sortedEntries =sort(byKey, comparator).entrySet();
	   for(Map.Entry<String, HashMap<String, String>> entry:sortedEntries){
		   rows.add(entry.getValue());
	   }
	   return rows;
   }
   
   public static Comparator<String> stringComparator(){
	   return new Comparator<String>(){
			@Override
			public  int compare(String left, String right) {
				// Both strings are parsed as ints, so keys sort by number: "10" comes after "9",
				// where text order would put it first; a non-numeric key throws
				// NumberFormatException.
				Integer a=Integer.parseInt(left);
				Integer b=Integer.parseInt(right);
		return  a.compareTo(b);
			}};
   }
    
}
