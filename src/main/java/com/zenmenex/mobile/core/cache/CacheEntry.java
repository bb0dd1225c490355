/*
 * Holds one cache item, with final key, value and weight fields, that CacheBuilder passes to
 * SharedPreferencesCache, where the key becomes the preference name. CachableHandler always passes
 * weight 0, and the shown write path reads only the key and value.
 */
package com.zenmenex.mobile.core.cache;

/**
 * 类<code>CacheEntry</code>缓存的键值对
 */
public final class CacheEntry<K, V> {

	// 键
	private final K key;

	// 值
	private final V value;

	// 该缓存的在缓存区域被淘汰的优先级
	private final int weight;

	/**
	 * 构建一个缓存实体,需要指定缓存的key 缓存的value和访问优先级
	 * 
	 * @param key
	 * @param value
	 * @param weight
	 */
	public CacheEntry(K key, V value, int weight) {
		this.key = key;
		this.value = value;
		this.weight = weight;
	}

	/**
	 * 获得键值
	 * 
	 * @return
	 */
	public K getKey() {

		return key;
	}

	/***
	 * 获得值
	 * 
	 * @return
	 */
	public V getValue() {

		return value;
	}

	/**
	 * 返回该缓存在缓存器中的权重(这里以访问的优先级来区分)
	 * 
	 * @return
	 */
	public int getWeight() {

		return weight;
	}

}
