/*
 * Stores string caches in private SharedPreferences files, one file per cache name. The
 * builder-based writer saves expiry, write-time and size metadata next to the entries. readCache
 * checks that metadata, deletes an expired file, and returns the entries with the metadata
 * stripped; the JSON and list readers build on readCache. The map-based writer adds no metadata,
 * so its files read as permanent.
 */
package com.zenmenex.mobile.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类 <code>SharedPreferencesCache</code>共享文件缓存器
 */
public final class SharedPreferencesCache {

	// 期望读取文件的大小
	private static final String CACHE_SIZE_KEY = "size";

	// 缓存的时间
	private static final String CACHE_TIME_KEY = "time";

	// 缓存文件的写入时间
	private static final String CACHE_WRITE_TIME_KEY = "write_time";

	private SharedPreferencesCache() {

	}

	/**
	 * 写入共享文件缓存
	 * 
	 * @param context
	 *            当前环境上下文
	 * @param fileName
	 *            共享文件的名称
	 * @param values
	 *            需要写入的值
	 */
	public static void writeCache(Context context, String fileName,
			Map<String, String> values) {

		// Entries are added to what the file already holds, and keys not in values are kept.
		SharedPreferences share = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = share.edit();

		for (Map.Entry<String, String> entry : values.entrySet()) {

			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 写入共享缓存
	 * 
	 * @param context
	 * @param builder
	 */
	public static void writeCache(final Context context,
			final CacheBuilder<String, String> builder) {

		SharedPreferences share = context.getSharedPreferences(
				builder.getCacheName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = share.edit();

		// Nothing is cleared first, so keys from an earlier write that are not in this builder
		// stay in the file.
		editor.putLong(CACHE_TIME_KEY, builder.getExpireTime());

		editor.putLong(CACHE_WRITE_TIME_KEY, System.currentTimeMillis());

		editor.putInt(CACHE_SIZE_KEY, builder.getSize());

		for (CacheEntry<String, String> entry : builder.getValues()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 删除某个共享缓存
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void deleteCache(Context context, String fileName) {

		SharedPreferences share = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = share.edit();

		editor.clear();

		editor.commit();
	}

	/**
	 * 读取共享文件
	 * 
	 * @param context
	 *            当前环境
	 * @param fileName
	 *            文件名
	 */
	public static Map<String, String> readCache(Context context, String fileName) {

		SharedPreferences share = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		// A missing time reads as 0, so the file counts as permanent. Otherwise, with time set to
		// one day (86,400,000 ms) and a write 90,000,000 ms ago, the age exceeds time, so the file
		// is deleted and the empty map is returned.
		Map<String, ?> cache = share.getAll();

		// 计算该缓存文件的缓存过期时间
		long time = share.getLong(CACHE_TIME_KEY, 0);

		// 获得缓存文件写入时间
		long writeTime = share.getLong(CACHE_WRITE_TIME_KEY, 0);

		// 获得当前时间
		long currentTime = System.currentTimeMillis();

		// 返回的指定内存
		Map<String, String> result = Collections.emptyMap();

		// 如果缓存是永久保存或者时间未过期
		if (time == 0 || (currentTime - writeTime) <= time) {

			// The metadata is stripped so callers see only entries, and a file holding only
			// metadata reads as empty.
			cache.remove(CACHE_TIME_KEY);

			cache.remove(CACHE_SIZE_KEY);

			cache.remove(CACHE_WRITE_TIME_KEY);

			result = MoreCollections.newLinkHashMap();

			// 列表项 "<fileName>.<序号>" 按序号先取出, 保持写入时(服务器)的顺序
			for (int i = 0; cache.containsKey(fileName + "." + i); i++) {
				// Stops at the first missing index. For example, with city.0, city.1 and city.3,
				// only the first two are taken here, and city.3 is picked up by the loop below.
				result.put(fileName + "." + i, cache.remove(fileName + "." + i).toString());
			}

			for (Map.Entry<String, ?> entry : cache.entrySet()) {
				// Each stored value is turned into text with toString, whatever type it was
				// written as.
				result.put(entry.getKey(), entry.getValue().toString());
			}

		} else {
			// 删除缓存
			deleteCache(context, fileName);
		}
		return result;
	}

	public static Map<String, JSONObject> readCacheAsJSONValue(Context context,
			String fileName) {

		Map<String, String> cache = readCache(context, fileName);

		if (cache.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<String, JSONObject> jsonValues = MoreCollections.newLinkHashMap();

		for (Map.Entry<String, String> entry : cache.entrySet()) {
			try {
				// Values that are not JSON objects are dropped, so the result can be smaller than
				// the cache.
				jsonValues.put(entry.getKey(), new JSONObject(entry.getValue()));
			} catch (final JSONException e) {
				// 跳过无法解析的值
			}
		}
		return jsonValues;
	}

	public static List<Map<String, String>> readCacheAsList(Context context,
			String fileName) {

		Map<String, String> cache = readCache(context, fileName);

		if (cache.isEmpty()) {
			return Collections.emptyList();
		}

		List<Map<String, String>> list = MoreCollections.newLinkList();

		for (Map.Entry<String, String> entry : cache.entrySet()) {
			// Keys are discarded, and the list keeps readCache's order, with indexed entries
			// first.
			list.add(Jsons.trsnsformMap(entry.getValue()));
		}
		return list;
	}

}
