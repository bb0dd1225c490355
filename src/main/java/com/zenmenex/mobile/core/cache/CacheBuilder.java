/*
 * Holds the settings for one SharedPreferences cache: a name that serves as both the preference
 * file name and the key prefix, an expiry in milliseconds where 0 means keep forever, a size, and
 * the entries to store. The static factories fix the name and lifetime for each kind of data.
 * CachableHandler swaps in the entries through setValues just before SharedPreferencesCache writes
 * them.
 */
package com.zenmenex.mobile.core.cache;

import com.zenmenex.mobile.commons.Strings;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 类<code>CacheBuilder</code>缓存需要的参数
 */
public final class CacheBuilder<K, V> {

	// 默认缓存大小50项
	private static final int DEFAULT_CACHE_SIZE = 50;
	
	/**
	 * Shared, immutable empty list: adding to it throws, so a builder created with it gets its
	 * entries only through setValues.
	 */
	public static final List<CacheEntry<String, String>> default_values = Collections.emptyList();

	// 默认缓存保留时间是1天如果键值对设置为0代表永久保存
	private static final long DEFAULT_EXPIRE_TIME = TimeUnit.DAYS.toMillis(1);

	// 需要缓存的时间
	private final long expireTime;

	// 需要缓存数据的名称
	private final String cacheName;

	// 需要缓存的键值对以及淘汰缓存用的优先级
	private List<CacheEntry<K, V>> values;

	// 缓存器的大小,以个数和值大小来衡量
	private final int size;

	public CacheBuilder(long expireTime, String cacheName,
			List<CacheEntry<K, V>> values, int size) {
		// Zero passes this check, and readCache treats it as never expiring; size is not
		// validated.
		if (expireTime < 0) {
			throw new IllegalArgumentException("The expireTime must gt 0");
		}
		if (Strings.isBlank(cacheName)) {
			throw new IllegalArgumentException(
					"The cacheName must not be null or empty");
		}
		if (values == null) {
			throw new NullPointerException("The values is empty");
		}
		this.expireTime = expireTime;
		this.cacheName = cacheName;
		this.values = values;
		this.size = size;
	}

	/**
	 * 设置值
	 * 
	 * @param values
	 */
	public void setValues(List<CacheEntry<K, V>> values) {
		// Stores the reference without copying, so later changes to the passed list show up in the
		// next write.
		this.values = values;
	}

	/**
	 * 返回缓存或者共享文件保留的时间 (共享文件也可以通过该数值判断是否需要重新获取)
	 * 
	 * @return
	 */
	public long getExpireTime() {

		return expireTime;
	}

	/**
	 * 返回缓存的名称用来区分不同的缓存
	 * 
	 * @return
	 */
	public String getCacheName() {

		return cacheName;
	}

	/**
	 * 缓存器的大小,以个数和值大小来衡量
	 * 
	 * @return
	 */
	public int getSize() {

		return size;
	}

	/**
	 * 返回缓存的值
	 * 
	 * @return
	 */
	public List<CacheEntry<K, V>> getValues() {

		return values;
	}

	/**
	 * new a default cars cache build
	 * 
	 * @param cityId
	 * @param serviceType
	 * @return
	 */
	public static CacheBuilder<String, String> newCarsCacheBuilder(
			String cityId, String serviceType,
			List<CacheEntry<String, String>> values) {

		// For example, cityId "1" and serviceType "2" give "car.city.1.2", so each city and
		// service type pair gets its own preference file.
		return new CacheBuilder<String, String>(DEFAULT_EXPIRE_TIME,
				String.format("car.city.%s.%s", cityId, serviceType), values,
				DEFAULT_CACHE_SIZE);
	}

	/**
	 * new a default city cache build
	 * 
	 * @return
	 */
	public static CacheBuilder<String, String> newCityCacheBuilder(
			List<CacheEntry<String, String>> values) {

		return new CacheBuilder<String, String>(DEFAULT_EXPIRE_TIME, "city",
				values, DEFAULT_CACHE_SIZE);
	}

	/**
	 * new a default service type cache build
	 * 
	 * @return
	 */
	public static CacheBuilder<String, String> newServiceCacheBuilder(
			List<CacheEntry<String, String>> values) {

		return new CacheBuilder<String, String>(DEFAULT_EXPIRE_TIME,
				"service.type", values, DEFAULT_CACHE_SIZE);
	}

	/**
	 * new a default common location cache build
	 * 
	 * @return
	 */
	public static CacheBuilder<String, String> newCommonLocationCacheBuilder(
			List<CacheEntry<String, String>> values) {

		// Expiry 0, so common locations never expire when read.
		return new CacheBuilder<String, String>(0, "common.location", values,
				DEFAULT_CACHE_SIZE);
	}

	//新建默认机场缓存
	public static CacheBuilder<String, String> newAriportCacheBuilder(
			String cityId) {

		// Seven days, instead of the one-day default used by the other factories.
		return new CacheBuilder<String, String>(TimeUnit.DAYS.toMillis(7),
				String.format("ariport.%s", cityId), default_values,
				DEFAULT_CACHE_SIZE);
	}
}
